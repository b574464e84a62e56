/*
 * Holds an upload reply: a success flag plus URLs for the stored file and its thumbnail, each
 * returned exactly as set. Nothing checks that the URLs are present when success is true.
 */
package com.norvevik.customer.bean.accepted;

/**
 * 图片上传postresult字段
 */

public class PostResult {

    private boolean success;
    private String fileUrl;
    private String thumbUrl;

    /**
     * Returns false when never set, because the field is a primitive boolean.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public String toString() {
        // Wraps the boolean in quotes, so it prints as 'true' or 'false' like a string.
        return "PostResult{" +
                "success='" + success + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                '}';
    }
}
