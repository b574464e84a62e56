/*
 * Holds a session list with an int result and an error code, like the class of the same name in
 * the accepted package. Its list is typed on this package's AcceptedSessions, so the two classes
 * are not interchangeable, and result reads 0 when never set.
 */
package com.norvevik.customer.bean.acceptedbean;

import java.util.List;

/**
 *  这是已接 待接共用的实体类
 * 已接的数据
 * 先初始化出来一个存放用户信息的列表
 * result返回成功或失败
 * errorcode 错误代码
 */

public class AcceptedList {

    private List<AcceptedSessions> sessions;

    private int result;

    private String errorCode;


    public List<AcceptedSessions> getSessions() {
        return sessions;
    }

    public int getResult() {
        return result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSessions(List<AcceptedSessions> sessions) {
        this.sessions = sessions;
    }


}
