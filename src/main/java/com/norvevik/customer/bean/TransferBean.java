/*
 * Carries an int id, a sessionId and a stringjson string, set singly or together through the
 * constructors.
 */
package com.norvevik.customer.bean;

/**
 * 转接实体封装
 */
public class TransferBean {
    private int  id;
    private String sessionId;
    private String stringjson;

    /**
     * Leaves id at 0 and both strings null until the setters fill them.
     */
    public TransferBean(){
        super();
    }

    public void setId(int  id) {
        this.id = id;
    }
    public int  getId(){
       return id;
    }
    public String getStringjson() {
        return stringjson;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStringjson(String stringjson) {
        this.stringjson = stringjson;
    }
    /**
     * Sets all three fields in the order id, sessionId, stringjson.
     */
    public TransferBean(int id,String sessionId,String stringjson){
        super();
        this.id= id;
        this.sessionId= sessionId;
        this.stringjson= stringjson;
    }
}
