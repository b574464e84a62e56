/*
 * Holds a methodName and a nested Amount with a single int count, read as
 * getContent().getAmount(). content is null until it is set, and Amount, being an inner class,
 * needs an enclosing MessageNumbers to be constructed.
 */
package com.norvevik.customer.bean;

/**
 * 消息数量实体封装
 */
public class MessageNumbers {
    private Amount content;
    private String methodName;
    public class Amount{
        private int amount;

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }

    public Amount getContent() {
        return content;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setContent(Amount content) {
        this.content = content;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
