/*
 * Group roles, each with an int code and a lowercase name. parse maps codes 0 to 4 to MEMBER
 * through TWO_MANAGE and returns NOT for any other code, including -1. So parse(7) gives NOT, and
 * parse never returns null.
 */
package com.app.im.bean;

public enum GroupRole {
    NOT(-1, "not"),
    MEMBER(0,"member"),
    OWNER(1,"owner"),
    SUPER_MANAGE(2,"super_manage"),//超级管理员
    ONE_MANAGE(3,"one_manage"),//一级管理员
    TWO_MANAGE(4,"two_manage");//二级管理员

    private int value;
    private String name;


    GroupRole(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static GroupRole parse(int role) {
        if (role == 0) {
            return GroupRole.MEMBER;
        } else if (role == 1) {
            return GroupRole.OWNER;
        } else if (role == 2) {
            return GroupRole.SUPER_MANAGE;
        } else if (role == 3) {
            return GroupRole.ONE_MANAGE;
        } else if (role == 4) {
            return GroupRole.TWO_MANAGE;
        }
        return GroupRole.NOT;
    }
}
