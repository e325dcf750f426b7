package com.app.im.bean;

import java.util.List;

/**
 * Wrapper whose data field holds the friends (or blacklisted users).
 */
public class FriendListBean {
    public List<UserInfoBean> data;
}
