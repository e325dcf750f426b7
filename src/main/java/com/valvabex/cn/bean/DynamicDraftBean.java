package com.valvabex.cn.bean;

/**
 * The unsent post kept in preferences: its text and its images as a JSON list.
 */
public class DynamicDraftBean {
    private String content;
    /**
     * One JSON string rather than a list, so readers must parse it themselves.
     */
    private String imgs;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
