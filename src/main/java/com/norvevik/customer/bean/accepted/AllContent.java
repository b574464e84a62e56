/*
 * Pairs a methodName string with an AccepContent that holds the accepted-session list. Nothing
 * here checks that the name matches the content, so callers decide how to read the pair.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 已接接访客列表里 方法名字段和用户信息部分进行分类
 */

public class AllContent {
    private String methodName;
    private AccepContent content;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public AccepContent getContent() {
        return content;
    }

    public void setContent(AccepContent content) {
        this.content = content;
    }


    @Override
    public String toString() {
        // Nests AccepContent.toString, which in turn prints each session in the list.
        return "AllContent{" +
                "methodName='" + methodName + '\'' +
                ", content=" + content +
                '}';
    }
}
