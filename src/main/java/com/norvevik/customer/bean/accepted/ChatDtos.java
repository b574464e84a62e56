/*
 * Holds one chat message's fields: identifiers, time strings, counters, a read flag, a type
 * marker, the message body, a voice duration, a voice-completion flag and an unread count. Every
 * value is set and returned unchanged with no validation, so String fields stay null, numbers stay
 * 0 and booleans stay false until their setters run. SessionContent wraps a single instance of
 * this class, and QuerySession holds a list of them.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 消息字段
 */

public class ChatDtos {
    //消息ID
    private String chatId;
    //发送消息长度
    private int cmpcd;
    //当前聊天次数
    private int curcs;
    //是否客户发送的第一条消息
    private boolean first;
    //客户进入会话时间
    private String itp;
    //已读未读标识
    private int flag;
    //呼叫ID
    private String seId;
    //消息发送时间
    private String tm;
    //访客标识
    private String wds;
    //标识 1文本信息  10 图片信息
    private String state;
    //信息具体内容
    private String src;


    //语音时长的属性
    private float seconds;


    //语音是否已经完成发送
    private boolean isNext;


    //未读消息条数的属性
    private int totalContent;


    /**
     * Named getIsNext rather than isNext, so the pair getIsNext/setIsNext exposes a bean property
     * called isNext. Tools that map properties by accessor name rely on this pairing, so renaming
     * either method changes the property name.
     */
    public boolean getIsNext() {
        return isNext;
    }

    public void setIsNext(boolean isNext) {
        this.isNext = isNext;
    }

    /**
     * Returns the duration as a float, so fractional values such as 2.5 are kept; it reads 0.0
     * when never set.
     */
    public float getSeconds() {
        return seconds;
    }

    public void setSeconds(float seconds) {
        this.seconds = seconds;
    }

    public int getTotalContent() {
        return totalContent;
    }

    public void setTotalContent(int totalContent) {
        this.totalContent = totalContent;
    }

    public String getChatId() {
        return chatId;
    }

    public int getCmpcd() {
        return cmpcd;
    }

    public int getCurcs() {
        return curcs;
    }

    /**
     * Uses the is prefix for the boolean first, unlike getIsNext above, so the bean property here
     * is named first.
     */
    public boolean isFirst() {
        return first;
    }

    public String getItp() {
        return itp;
    }

    public int getFlag() {
        return flag;
    }

    public String getSeId() {
        return seId;
    }

    public String getTm() {
        return tm;
    }

    public String getWds() {
        return wds;
    }

    /**
     * The type marker is a String, so callers must compare it with string equality, for example
     * "10".equals(getState()), rather than a numeric compare.
     */
    public String getState() {
        return state;
    }

    public String getSrc() {
        return src;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCmpcd(int cmpcd) {
        this.cmpcd = cmpcd;
    }

    public void setCurcs(int curcs) {
        this.curcs = curcs;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setItp(String itp) {
        this.itp = itp;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSeId(String seId) {
        this.seId = seId;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setWds(String wds) {
        this.wds = wds;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public String toString() {
        // Prints every field, including src, so a long message body appears in full in the output.
        return "ChatDtos{" +
                "chatId='" + chatId + '\'' +
                ", cmpcd=" + cmpcd +
                ", curcs=" + curcs +
                ", first=" + first +
                ", itp='" + itp + '\'' +
                ", flag=" + flag +
                ", seId='" + seId + '\'' +
                ", tm='" + tm + '\'' +
                ", wds='" + wds + '\'' +
                ", state='" + state + '\'' +
                ", src='" + src + '\'' +
                ", seconds=" + seconds +
                ", isNext=" + isNext +
                ", totalContent=" + totalContent +
                '}';
    }
}
