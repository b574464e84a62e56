/*
 * Holds a reply about one session's messages: an int result, an error code and an ArrayList of
 * ChatDtos, all stored and returned as given.
 */
package com.norvevik.customer.bean.accepted;

import java.util.ArrayList;

/**
 *
 *单个用户 潜在更改实体类 集合
 */

public class QuerySession  {

    private int result;

    private String errorCode;

    /**
     * Declared as ArrayList rather than List, so setChatDtos accepts only an ArrayList, and any
     * other List implementation must be copied into one first.
     */
    private ArrayList<ChatDtos> chatDtos;

    public ArrayList<ChatDtos> getChatDtos() {
        return chatDtos;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getResult() {
        return result;
    }

    public void setChatDtos(ArrayList<ChatDtos> chatDtos) {
        this.chatDtos = chatDtos;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Wraps the int result in quotes, so it prints like a string, for example result='0'.
        return "QuerySession{" +
                "chatDtos=" + chatDtos +
                ", errorCode='" + errorCode + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
