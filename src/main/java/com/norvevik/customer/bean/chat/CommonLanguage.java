/*
 * Holds a list of CommonLanguagePhrases plus a result string through plain getters and setters,
 * with no checks on either value.
 */
package com.norvevik.customer.bean.chat;

import java.util.List;

/**
 * File: CommonLanguage.java
 * Description: 常用语
 */
public class CommonLanguage {

               /**
                * The setter keeps the caller's list reference itself, so later changes to that
                * list show through getPhrases.
                */
               private List<CommonLanguagePhrases> phrases;
               private String result;

               public List<CommonLanguagePhrases> getPhrases() {
                              return phrases;
               }

               public void setPhrases(List<CommonLanguagePhrases> phrases) {
                              this.phrases = phrases;
               }

               public String getResult() {
                              return result;
               }

               public void setResult(String result) {
                              this.result = result;
               }
}
