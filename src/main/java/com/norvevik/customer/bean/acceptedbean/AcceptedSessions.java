/*
 * Holds one visitor entry with area, IP, last message, session id, st, visitor code and waiting
 * time, all Strings stored and returned as given. Unlike the accepted package's class of the same
 * name, it has no visitorName or unread-count field, so those values cannot be kept in this type.
 */
package com.norvevik.customer.bean.acceptedbean;

/**
 *  已接访客列表里用户信息 内容部分的内容
 *
 */

public class AcceptedSessions {
    //区域
    private String area;
    //IP地址
    private String ip;
    //最后一条消息
    private String lastMessageContent;
    //会话id 呼叫id
    private String sessionId;
    //访客标识  顾客称谓
    private String st;
    //用户编号
    private String visitorCode;


    //等待时间
    private String waittingTime;


    /**
     * The waiting time stays a String that nothing here parses, so sorting or comparing waits
     * needs the caller to convert it; null means it was never set.
     */
    public String getWaittingTime() {
        return waittingTime;
    }

    public String getArea() {
        return this.area;
    }

    public String getIp() {
        return this.ip;
    }

    public String getLastMessageContent() {
        return this.lastMessageContent;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getSt() {
        return this.st;
    }

    public String getVisitorCode() {
        return this.visitorCode;
    }

    public void setWaittingTime(String waittingTime) {
        this.waittingTime = waittingTime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLastMessageContent(String lastMessageContent) {
        this.lastMessageContent = lastMessageContent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setVisitorCode(String visitorCode) {
        this.visitorCode = visitorCode;
    }

    @Override
    public String toString() {
        // Prints all seven fields, starting with waittingTime rather than following the order the
        // fields are declared in.
        return "AcceptedSessions{" +
                "waittingTime='" + waittingTime + '\'' +
                ", area='" + area + '\'' +
                ", ip='" + ip + '\'' +
                ", lastMessageContent='" + lastMessageContent + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", st='" + st + '\'' +
                ", visitorCode='" + visitorCode + '\'' +
                '}';
    }
}
