/*
 * Holds the data of a login reply: an error code and a result, a token, the current and previous
 * login time and source, and a nested UserInfo with the user's id, names and head portrait URL.
 * Each field is set and read through its own accessor, with no checks. Each one starts as null, or
 * as zero for the id, until it is set.
 */
package com.norvevik.customer.bean;

/**
 * 登录信息封装
 */
public class Login {
    private String errorCode;
    private String lastLoginTime;
    private String loginTime;
    private String loginSource;
    private String lastLoginSource;
    private String result;
    private String token;
    /**
     * Stays null until setUserInfo is called, so callers of getUserInfo have to handle a missing
     * user.
     */
    private UserInfo userInfo;
    public void setLoginSource(String loginSource){
        this.loginSource=loginSource;
    }
    public void setLastLoginSource(String lastLoginSource){
        this.lastLoginSource=lastLoginSource;
    }
    public String getLoginSource(){
        return loginSource;
    }
    public String getLastLoginSource(){
        return lastLoginSource;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }
    public void setToken(String token){
        this.token = token;
    }
    public void setResult(String result){
        this.result = result;
    }
    public void setLastLoginTime(String lastLoginTime){
        this.lastLoginTime = lastLoginTime;
    }
    public void setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }
    public String getErrorCode(){
        return errorCode;
    }
    public String getLastLoginTime(){
        return lastLoginTime;
    }
    public String getResult(){
        return result;
    }
    public String getToken(){
        return token;
    }
    public UserInfo getUserInfo(){
        return userInfo;
    }
    /**
     * UserInfo is an inner, non-static class. Code that creates one with new needs an enclosing
     * Login instance, as in login.new UserInfo().
     */
    public class UserInfo {
        private String nickName;
        /**
         * A primitive long, so an unset id reads as 0 rather than null.
         */
        private long userId;
        private String userName;
        private String headPortraitUrl;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setHeadPortraitUrl(String headPortraitUrl){
            this.headPortraitUrl = headPortraitUrl;
        }
        public void setNickName(String nickName){
            this.nickName = nickName;
        }
        public void setUserName(String userName){
            this.userName = userName;
        }
        public String getHeadPortraitUrl(){
            return headPortraitUrl;
        }
        public String getNickName(){
            return nickName;
        }
        public String getUserName(){
            return userName;
        }
    }
}
