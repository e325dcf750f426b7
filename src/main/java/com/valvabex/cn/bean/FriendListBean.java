/*
 * One entry of a friend list, wrapping the friend's AccountBean.
 */
package com.valvabex.cn.bean;

public class FriendListBean {
    public AccountBean account;
}
