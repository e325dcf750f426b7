/*
 * Video message payload built on the image body it extends, adding a duration plus a remote and a
 * local thumbnail location. getVideoThumbPath returns an empty string in place of null or empty,
 * so callers can use it without a null check.
 */
package com.app.im.bean;

import android.text.TextUtils;

public class EMVideoMessageBody extends EMImageMessageBody{

    private int videoTime;

    private String videoThumbUrl;

    private String videoThumbPath;

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public String getVideoThumbUrl() {
        return videoThumbUrl;
    }

    public void setVideoThumbUrl(String videoThumbUrl) {
        this.videoThumbUrl = videoThumbUrl;
    }

    public String getVideoThumbPath() {
        if(TextUtils.isEmpty(videoThumbPath)){
            return "";
        }
        return videoThumbPath;
    }

    public void setVideoThumbPath(String videoThumbPath) {
        this.videoThumbPath = videoThumbPath;
    }
}
