/*
 * Immutable record of a saved login: id, code, username and password are all set once in the
 * constructor, and there are no setters.
 */
package com.norvevik.customer.bean;

/**
 * 记住密码的用户: 公司代码、用户名和密码的MD5
 */
public class User {

    private int id;
    private String code;
    private String username;
    /**
     * Holds whatever string the caller passes; this class does no hashing itself.
     */
    private String password;

    public User(int id, String code, String username, String password) {
        this.id = id;
        this.code = code;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
