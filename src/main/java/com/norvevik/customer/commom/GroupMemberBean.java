/*
 * Plain holder that pairs a display string with its sort key; PinyinComparator orders these beans
 * by that key and treats "#" specially.
 */
package com.norvevik.customer.commom;

/**
 * 常用语条目: 显示的文字和它拼音的首字母
 */
public class GroupMemberBean {

    private String name;        // 显示的文字
    private String sortLetters; // 拼音首字母(大写), 非字母为"#"

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
