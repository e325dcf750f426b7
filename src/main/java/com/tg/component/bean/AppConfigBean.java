/*
 * Plain configuration holder of seven string fields, each read through a getter that substitutes a
 * default for null, so the getters never return null: the two vip fields fall back to "1", and the
 * version, download-link and update fields fall back to the empty string.
 */
package com.tg.component.bean;

public class AppConfigBean {
    private String user_vip;
    private String group_vip;
    private String version_no;
    private String android_apk_url;
    private String update_strategy;
    private String update_content;
    private String new_version_no;

    /**
     * Falls back to "1" rather than the empty string used by most getters, so a null stored
     * through the setter reads back as "1".
     */
    public String getUser_vip() {
        if (user_vip == null)
            return "1";
        return user_vip;
    }

    public void setUser_vip(String user_vip) {
        this.user_vip = user_vip;
    }

    /**
     * Same "1" fallback as getUser_vip, so an unset value and an explicit "1" look identical
     * through the getter.
     */
    public String getGroup_vip() {
        if (group_vip == null)
            return "1";
        return group_vip;
    }

    public void setGroup_vip(String group_vip) {
        this.group_vip = group_vip;
    }

    /**
     * Null maps to the empty string here and in every getter below, letting callers compare or
     * display without null checks.
     */
    public String getVersion_no() {
        if (version_no == null)
            return "";
        return version_no;
    }

    public void setVersion_no(String version_no) {
        this.version_no = version_no;
    }

    public String getAndroid_apk_url() {
        if (android_apk_url == null)
            return "";
        return android_apk_url;
    }

    public void setAndroid_apk_url(String android_apk_url) {
        this.android_apk_url = android_apk_url;
    }

    public String getUpdate_strategy() {
        if (update_strategy == null)
            return "";
        return update_strategy;
    }

    public void setUpdate_strategy(String update_strategy) {
        this.update_strategy = update_strategy;
    }

    public String getUpdate_content() {
        if (update_content == null)
            return "";
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public String getNew_version_no() {
        if (new_version_no == null)
            return "";
        return new_version_no;
    }

    public void setNew_version_no(String new_version_no) {
        this.new_version_no = new_version_no;
    }
}
