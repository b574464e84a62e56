/*
 * Holds the pending-message count reply as three strings, amount, result and errorCode; amount is
 * text, so callers must parse it before using it as a number.
 */
package com.norvevik.customer.bean;

/**
 * 未处理留言数量
 */
public class MessageNumber {

    private String amount;
    private String result;
    private String errorCode;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
