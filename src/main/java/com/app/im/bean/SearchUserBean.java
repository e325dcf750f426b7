/*
 * Wrapper holding user search results as a list under data.
 */
package com.app.im.bean;

import java.util.List;

public class SearchUserBean {
    public List<UserInfoBean> data;
}
