/*
 * Wraps a single ChatDtos message so that PushSession can carry it as content; getChatDto returns
 * null until setChatDto runs.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 消息字段
 */

public class SessionContent  {

    private ChatDtos chatDto;

    public ChatDtos getChatDto() {
        return chatDto;
    }

    public void setChatDto(ChatDtos chatDto) {
        this.chatDto = chatDto;
    }

    @Override
    public String toString() {
        return "SessionContent{" +
                "chatDto=" + chatDto +
                '}';
    }

}
