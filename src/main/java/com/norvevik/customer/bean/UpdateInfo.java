/*
 * Holds the reply of an update check: errorCode, result, describe, url and vsersion. All are
 * strings that start as null and are set and read through plain accessors with no validation.
 */
package com.norvevik.customer.bean;

/**
 * 升级信息实体封装
 */
public class UpdateInfo {
    private String errorCode;
    private String result;
    private String describe;
    private String url;
    /**
     * Reached only through getVsersion and setVsersion, which are spelled the same way as the
     * field.
     */
    private String vsersion;

    public String getDescribe() {
        return describe;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }

    public String getVsersion() {
        return vsersion;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVsersion(String vsersion) {
        this.vsersion = vsersion;
    }

}
