/*
 * Voice message payload holding a duration, a remote file URL and a local path. getLocalPath turns
 * a null or empty path into an empty string, so callers need no null check.
 */
package com.app.im.bean;

import android.text.TextUtils;

public class EMVoiceMessageBody extends EMMessageBody {

    private int time;

    private String fileUrl;

    private String localPath;

    public String getLocalPath() {
        if(TextUtils.isEmpty(localPath)){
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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
