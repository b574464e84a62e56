/*
 * Groups canned phrases under a phraseName; children holds the CommonLanguageChild entries and is
 * null until set.
 */
package com.norvevik.customer.bean.chat;

import java.util.List;

/**
 * 常用语分组
 */
public class CommonLanguagePhrases {

    private String phraseName;
    private List<CommonLanguageChild> children;

    public String getPhraseName() {
        return phraseName;
    }

    public void setPhraseName(String phraseName) {
        this.phraseName = phraseName;
    }

    public List<CommonLanguageChild> getChildren() {
        return children;
    }

    public void setChildren(List<CommonLanguageChild> children) {
        this.children = children;
    }
}
