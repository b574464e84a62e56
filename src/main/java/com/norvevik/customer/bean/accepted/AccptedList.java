/*
 * Bundles an int id and three Strings, including the JSON text and the time value described on the
 * fields. It is built in one step through the four-argument constructor, and there is no
 * no-argument constructor, so code that creates it must supply all four values up front. The
 * setters can replace any value later.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 该实体类中是将服务器获得的 用户列表数据添加到数据库所需要的字段
 */
public class AccptedList {


    //主键ID
    private int id;

    //已接
    private String accpted;

    //收到的json会话列表数据
    private String accptedjson;

    //收取接口数据的时间字段
    private String accptedtime;

    /**
     * Stores the arguments in the order id, accpted, accptedjson, accptedtime. Three of them are
     * Strings, so swapping two of them still compiles, and callers must keep to this order.
     */
    public AccptedList(int id, String accpted, String accptedjson, String accptedtime) {
        this.id = id;
        this.accpted = accpted;
        this.accptedjson = accptedjson;
        this.accptedtime = accptedtime;
    }

    public int getId() {
        return id;
    }

    public String getAccpted() {
        return accpted;
    }

    public String getAccptedjson() {
        return accptedjson;
    }

    public String getAccptedtime() {
        return accptedtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccpted(String accpted) {
        this.accpted = accpted;
    }

    public void setAccptedjson(String accptedjson) {
        this.accptedjson = accptedjson;
    }

    public void setAccptedtime(String accptedtime) {
        this.accptedtime = accptedtime;
    }

    @Override
    public String toString() {
        // Prints accptedjson in full, so a large JSON text makes this string just as large.
        return "AccptedList{" +
                "id=" + id +
                ", accpted='" + accpted + '\'' +
                ", accptedjson='" + accptedjson + '\'' +
                ", accptedtime='" + accptedtime + '\'' +
                '}';
    }
}
