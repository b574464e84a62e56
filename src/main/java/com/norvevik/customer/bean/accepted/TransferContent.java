/*
 * Holds the body of a transfer request push: the session to move and the id, user name and
 * nickname of the staff member asking, all as strings that stay null until set.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 转接请求的内容: 发起请求的客服和会话
 */
public class TransferContent {

    private String sessionId;
    private String userId;
    private String userName;
    private String nickName;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
