/*
 * Holds the message-detail reply: an int result, an errorCode string and one nested LeaveMeassage
 * with the message's fields, all plain values with getters and setters.
 */
package com.norvevik.customer.bean;

/**
 * 留言详情的结果
 */
public class MessagesDetails {

    /**
     * An int here, while MessageNumber keeps result as a String, so the two replies are checked
     * differently.
     */
    private int result;
    private String errorCode;
    /**
     * Stays null unless set, so readers must check it before reading its fields.
     */
    private LeaveMeassage leaveMeassage;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public LeaveMeassage getLeaveMeassage() {
        return leaveMeassage;
    }

    public void setLeaveMeassage(LeaveMeassage leaveMeassage) {
        this.leaveMeassage = leaveMeassage;
    }

    /**
     * 留言详情: createTime 和 handleTime 是毫秒时间戳
     */
    public static class LeaveMeassage {

        private String createTime;
        private String name;
        private String address;
        private String telephone;
        private String email;
        private String phone;
        private String content;
        private String remark;
        private String userName;
        private String handleTime;

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHandleTime() {
            return handleTime;
        }

        public void setHandleTime(String handleTime) {
            this.handleTime = handleTime;
        }
    }
}
