/*
 * Holds a reply that pairs an errorCode and a result string with a list of Messages. The list
 * stays null until setLeaveMessages is called, and getLeaveMessages returns the stored list, not a
 * copy.
 */
package com.norvevik.customer.bean;

import java.util.ArrayList;

/**
 * 消息实体封装
 */
public class LeaveMessages {
    private String errorCode;
    private String result;
    private ArrayList<Messages> leaveMessages;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setLeaveMessages(ArrayList<Messages> leaveMessages) {
        this.leaveMessages = leaveMessages;
    }

    public String getResult() {
        return result;
    }

    public ArrayList<Messages> getLeaveMessages() {
        return leaveMessages;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
