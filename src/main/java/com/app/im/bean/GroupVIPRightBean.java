/*
 * Pairs a resource id with a name for one VIP benefit entry.
 */
package com.app.im.bean;

public class GroupVIPRightBean {

    public GroupVIPRightBean(int resId, String name ) {
        this.resId = resId;
        this.name = name;
    }

    public int resId;
    public String name;
}
