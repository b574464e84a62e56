/*
 * Holds the accepted-session list that AllContent carries as its content; there is no logic, so
 * sessions stays null until setSessions runs.
 */
package com.norvevik.customer.bean.accepted;

import java.util.List;

/**
 * 已接访客列表里的所有用户信息内容
 */

public class AccepContent {

    private List<AcceptedSessions> sessions;

    public List<AcceptedSessions> getSessions() {
        return sessions;
    }

    public void setSessions(List<AcceptedSessions> sessions) {
        this.sessions = sessions;
    }

    @Override
    public String toString() {
        return "AccepContent{" +
                "sessions=" + sessions +
                '}';
    }
}
