/*
 * Holds the result and errorCode strings of a heartbeat reply, both stored and returned as given.
 * Unlike AcceptedList, result here is a String, so a missing value reads as null rather than 0.
 */
package com.norvevik.customer.bean.accepted;

/**     心跳包的实体类
 */

public class Heartbeat {
    private String result;

    private String errorCode;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "Heartbeat{" +
                "errorCode='" + errorCode + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

}
