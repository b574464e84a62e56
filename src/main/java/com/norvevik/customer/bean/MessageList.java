/*
 * Carries one record made of an int id, a messagelist string, a stringjson text and a savetime,
 * each stored exactly as given and read back through plain getters.
 */
package com.norvevik.customer.bean;

/**
 * 对消息实体的封装
 */
public class MessageList {
    private int  id;
    private String messagelist;
    private String stringjson;
    private String savetime;

    public void setId(int id) {
        this.id = id;
    }

    public void setMessagelist(String  messagelist){
        this.messagelist=messagelist;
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

    public String getMessagelist() {
        return messagelist;
    }

    public String getStringjson() {
        return stringjson;
    }

    public String getSavetime() {
        return savetime;
    }

    /**
     * Leaves id at 0 and the strings null, for the setters to fill.
     */
    public MessageList(){
        super();
    }
    /**
     * Fills all four fields in the order id, messagelist, stringjson, savetime. The three strings
     * share a type, so a misordered call still compiles.
     */
    public MessageList(int id,String messagelist,String stringjson,String savetime){
       super();
        this.id= id;
        this.messagelist= messagelist;
        this.stringjson= stringjson;
        this.savetime=savetime;
    }
}
