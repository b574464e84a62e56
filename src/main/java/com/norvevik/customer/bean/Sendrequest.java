/*
 * Holds one result string; it is text, unlike the int result in Return_State.
 */
package com.norvevik.customer.bean;

/**
 * 发起请求(转接、禁言)的结果
 */
public class Sendrequest {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
