/*
 * Pairs a methodName string with a SessionContent that wraps one ChatDtos message, so a pushed
 * message is reached through getContent().getChatDto(). Either step returns null when its setter
 * was never called.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 服务器推送成功后 的内容内的内容
 */

public class PushSession {

    private String methodName;
    private SessionContent content;

    public String getMethodName() {
        return methodName;
    }

    public SessionContent getContent() {
        return content;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setContent(SessionContent content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "PushSession{" +
                "methodName='" + methodName + '\'' +
                ", content=" + content +
                '}';
    }
}
