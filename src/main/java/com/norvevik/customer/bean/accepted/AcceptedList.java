/*
 * Carries an accepted-session list with a numeric result and an error code, each holding exactly
 * what its setter received. Nothing here checks that result and errorCode agree, or that sessions
 * is non-null.
 */
package com.norvevik.customer.bean.accepted;

import java.util.List;

/**
 * 展示所有用户信息  将捕获到的服务器推送过来的内容全部放进实体类
 */

public class AcceptedList {


    private List<AcceptedSessions> sessions;

    /**
     * Defaults to 0 when never set, because it is a primitive int.
     */
    private int result;

    private String errorCode;

    public List<AcceptedSessions> getSessions() {
        return sessions;
    }

    public int getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSessions(List<AcceptedSessions> sessions) {
        this.sessions = sessions;
    }


    @Override
    public String toString() {
        // The list prints through each AcceptedSessions.toString, and a null list prints as null.
        return "AcceptedList{" +
                "sessions=" + sessions +
                ", result=" + result +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }


}
