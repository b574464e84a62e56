/*
 * Wraps the list of staff a session can be transferred to; the list is null until set.
 */
package com.norvevik.customer.bean;

import java.util.List;

/**
 * 可转接客服列表
 */
public class Transfer {

    private List<TransferUsers> users;

    public List<TransferUsers> getUsers() {
        return users;
    }

    public void setUsers(List<TransferUsers> users) {
        this.users = users;
    }
}
