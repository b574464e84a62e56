/*
 * Holds the server's reply after a message is sent: an outcome string, an error code, the new
 * message's id and two time strings. Every field is a String stored and returned as given, with no
 * parsing of the times and no check that chatId is present on success.
 */
package com.norvevik.customer.bean.accepted;

/**
 *
 * 客服发消息之后 服务器返回的响应字段
 */

public class SendChatResult {
    //成功或失败 success failure
    private String result;
    //错误标识
    private String errorCode;
    //成功后  消息ID
    private String chatId;
    //时间
    private String tm;
    //什么时间发送的
    private String itp;

    /**
     * The outcome is text, so callers compare it with equals, for example
     * "success".equals(getResult()). A null result means the field was never set.
     */
    public String getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getChatId() {
        return chatId;
    }

    public String getTm() {
        return tm;
    }

    public String getItp() {
        return itp;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setItp(String itp) {
        this.itp = itp;
    }

    @Override
    public String toString() {
        return "SendChatResult{" +
                "result='" + result + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", chatId='" + chatId + '\'' +
                ", tm='" + tm + '\'' +
                ", itp='" + itp + '\'' +
                '}';
    }
}
