/*
 * Carries one record made of an int id, a msgid, a stringjson text and a savetime, each stored as
 * given.
 */
package com.norvevik.customer.bean;

/**
* 消息详情实体封装
*/
public class MessageDetail {
    private int  id;
    private String msgid;
    private String stringjson;
    private String savetime;

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgid(String  msgid){
        this.msgid=msgid;
    }

    public void setStringjson(String stringjson) {
        this.stringjson = stringjson;
    }
    public void setSavetime(String savetime){
        this.savetime=savetime;
    }

    public int getId() {
        return id;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getStringjson() {
        return stringjson;
    }

    public String getSavetime() {
        return savetime;
    }

    /**
     * Leaves id at 0 and the three strings null, to be filled through the setters.
     */
    public MessageDetail(){
        super();
    }
    /**
     * Sets every field at once. The arguments go in the order id, msgid, stringjson, savetime, and
     * swapping two of the string arguments still compiles.
     */
    public MessageDetail(int id,String msgid,String stringjson,String savetime){
        super();
        this.id= id;
        this.msgid= msgid;
        this.stringjson= stringjson;
        this.savetime=savetime;
    }
}
