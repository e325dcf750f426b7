/*
 * Plain holder read and written through getters and setters; only getLocalPath changes what it
 * hands back.
 */
package com.app.im.bean;

import android.text.TextUtils;

/**
 * Image body holding the remote file key, the local path and the picture size.
 */
public class EMImageMessageBody extends EMMessageBody {

    private String localPath;

    private String fileUrl;

    /**
     * Width and height stay 0 until a setter runs.
     */
    private int width;

    private int height;

    /**
     * Both null and empty come back as the empty string, so callers never receive null from this
     * getter.
     */
    public String getLocalPath() {
        if (TextUtils.isEmpty(localPath)) {
            return "";
        }
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
