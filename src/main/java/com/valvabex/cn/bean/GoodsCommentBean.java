/*
 * A Serializable, read-only comment on goods: author name and icon, text, images and time. There
 * are no setters, so every field comes from deserialization.
 */
package com.valvabex.cn.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsCommentBean implements Serializable {
    private String userName;
    private String userIcon;
    private String commentContent;
    private List<String> commentImages;
    /**
     * The time stays the server's string and is not parsed here.
     */
    private String commentTime;

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * Gson fills this with an ArrayList; null when the comment has no images.
     */
    public List<String> getCommentImages() {
        return commentImages;
    }

    public String getCommentTime() {
        return commentTime;
    }
}
