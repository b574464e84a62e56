/*
 * Pairs an int image id with a text string through plain accessors, with no checks on either
 * value.
 */
package com.norvevik.customer.bean.chatbeen;

/**
 * File: MoreInfo.java
 * Description: 点击加好显示图片 阻止 转接
 */
public class MoreInfo {
               /**
                * Reads as 0 until setImagId runs, the default for an int field, and idea likewise
                * stays null until set.
                */
               private int imagId;
               private String idea;
               public int getImagId() {
                              return imagId;
               }
               public void setIdea(String idea) {
                              this.idea = idea;
               }

               public void setImagId(int imagId) {
                              this.imagId = imagId;
               }

               public String getIdea() {
                              return idea;
               }
}
