package com.app.im.bean;

/**
 * Pair of an int id and a name for one VIP right.
 */
public class GroupVIPRightBean {

    public GroupVIPRightBean(int redId, String name ) {
        this.redId = redId;
        this.name = name;
    }

    public int redId;
    public String name;
}
