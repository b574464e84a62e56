/*
 * Holds the reply to a transfer confirmation as one result string.
 */
package com.norvevik.customer.bean;

/**
 * 回复转接请求的结果
 */
public class SendConfirmResult {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
