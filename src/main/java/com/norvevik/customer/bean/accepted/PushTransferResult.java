/*
 * Holds a pushed transfer result: methodName names the push, and content carries the target's
 * nickname and the confirm result.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 转接结果的推送
 */
public class PushTransferResult {

    private String methodName;
    private TransferResultContent content;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public TransferResultContent getContent() {
        return content;
    }

    public void setContent(TransferResultContent content) {
        this.content = content;
    }
}
