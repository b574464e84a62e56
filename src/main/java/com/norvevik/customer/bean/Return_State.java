/*
 * Holds a generic operation reply: an int result and an errorCode string, both set through
 * setters.
 */
package com.norvevik.customer.bean;

/**
 * 操作结果: result 1 成功, 0 失败
 */
public class Return_State {

    private int result;
    private String errorCode;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
