/*
 * Holds one visitor entry for the accepted-visitor list: area, IP, last message, session id, st,
 * visitor code and name, waiting time and an unread count. Every field is written only through its
 * setter and read back unchanged. No method derives or validates anything, so String fields stay
 * null and totalContent stays 0 until set.
 */
package com.norvevik.customer.bean.accepted;

/**
 *      已接访客列表里用户信息
 */

public class AcceptedSessions {
    private String area;

    private String ip;

    private String lastMessageContent;

    private String sessionId;

    private String st;

    //用户编号
    private String visitorCode;

    //等待时间
    private String waittingTime;

    //访客名称
    private String visitorName;

    /**
     * Returns the name as set; it is null when setVisitorName was never called.
     */
    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    //未读消息条数字段
    private int totalContent;

    /**
     * Returns the unread count exactly as set; there is no bounds check, so a negative value
     * passes through unchanged.
     */
    public int getTotalContent() {
        return totalContent;
    }

    public void setTotalContent(int totalContent) {
        this.totalContent = totalContent;
    }

    /**
     * Returns the waiting time as the String it was set to. Nothing here parses it into a number,
     * so a caller that sorts or compares waits must convert it first.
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
        // Prints the seven fields waittingTime, area, ip, lastMessageContent, sessionId, st and
        // visitorCode; visitorName and totalContent do not appear in this output.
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
