/*
 * Holds one list entry, made of createTime, handleState, msgId, name and topicName, all strings.
 * Implementing Serializable lets an entry be passed as an Intent or Bundle extra.
 */
package com.norvevik.customer.bean;

import java.io.Serializable;

/**
 * 列表消息实体封装
 */
public class Messages implements Serializable{
    /**
     * Both adapters split this on a space and cut the second part to five characters. It therefore
     * needs a date, a space and a time of at least five characters.
     */
    private String createTime;
    private String handleState;
    private String msgId;
    private String name;
    private String topicName;

    public void setCreateTime(String createTime){this.createTime = createTime;}

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getHandleState() {
        return handleState;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public String getTopicName() {
        return topicName;
    }
}
