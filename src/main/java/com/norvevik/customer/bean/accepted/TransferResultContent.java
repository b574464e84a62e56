/*
 * Holds a transfer outcome: the target's nickname and confirmResult, a string, so it is compared
 * to "1" or "0" as text.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 转接结果: confirmResult 1 接受, 0 拒绝
 */
public class TransferResultContent {

    private String targetNickName;
    private String confirmResult;

    public String getTargetNickName() {
        return targetNickName;
    }

    public void setTargetNickName(String targetNickName) {
        this.targetNickName = targetNickName;
    }

    public String getConfirmResult() {
        return confirmResult;
    }

    public void setConfirmResult(String confirmResult) {
        this.confirmResult = confirmResult;
    }
}
