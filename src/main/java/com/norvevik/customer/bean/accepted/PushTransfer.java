/*
 * Pairs a methodName string with a TransferContent payload, in the same name-plus-content shape as
 * PushSession and AllContent; both fields stay null until set.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 转接功能的实体类
 */

public class PushTransfer {
    private String methodName;
    private TransferContent content;

    public String getMethodName() {
        return methodName;
    }

    public TransferContent getContent() {
        return content;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setContent(TransferContent content) {
        this.content = content;
    }

}
