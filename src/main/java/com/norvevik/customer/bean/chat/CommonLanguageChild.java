/*
 * Holds one canned phrase as a title and its phraseContent, both strings with getters and setters.
 */
package com.norvevik.customer.bean.chat;

/**
 * 常用语
 */
public class CommonLanguageChild {

    private String title;
    private String phraseContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhraseContent() {
        return phraseContent;
    }

    public void setPhraseContent(String phraseContent) {
        this.phraseContent = phraseContent;
    }
}
