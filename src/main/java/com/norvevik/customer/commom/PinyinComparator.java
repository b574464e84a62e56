/*
 * Orders GroupMemberBean items by their sortLetters string, putting every "#" entry after all
 * others and treating two "#" entries as equal.
 */
package com.norvevik.customer.commom;

import java.util.Comparator;

/**
 * 按拼音首字母排序, "#" 排在最后
 */
public class PinyinComparator implements Comparator<GroupMemberBean> {

    @Override
    public int compare(GroupMemberBean o1, GroupMemberBean o2) {
        if (o2.getSortLetters().equals("#")) {
            return o1.getSortLetters().equals("#") ? 0 : -1;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else {
            // Plain String order, so "A" comes before "B"; any lowercase key would sort after all
            // uppercase ones.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }
}
