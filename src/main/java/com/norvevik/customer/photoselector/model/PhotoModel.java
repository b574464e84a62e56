/*
 * Serializable record of one image path plus its checked flag, so a list of them can be passed
 * back in an Intent extra by the photo selector.
 */
package com.norvevik.customer.photoselector.model;

import java.io.Serializable;

/**
 * 图片选择器中的一张图片
 */
public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath; // 图片在设备上的路径
    private boolean isChecked;   // 是否已勾选

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
