/*
 * Holds one transfer candidate: id, name, group and load rate as strings and loginSource as an
 * int, each with a getter and setter.
 */
package com.norvevik.customer.bean;

/**
 * 可转接的客服
 */
public class TransferUsers {

    private String userId;
    private String username;
    private String groupName;
    /**
     * Kept as text, so any sorting or comparison by load must parse it first.
     */
    private String loadRate;
    private int loginSource;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLoadRate() {
        return loadRate;
    }

    public void setLoadRate(String loadRate) {
        this.loadRate = loadRate;
    }

    public int getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(int loginSource) {
        this.loginSource = loginSource;
    }
}
