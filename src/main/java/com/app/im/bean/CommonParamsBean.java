package com.app.im.bean;

/**
 * One row of a bottom list or popup menu: an icon resource (or, for the burn-after-reading list,
 * the time in seconds) and its title.
 */
public class CommonParamsBean {
    private int resId;
    private String title;

    public CommonParamsBean(int resId, String title) {
        this.resId = resId;
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }
}
