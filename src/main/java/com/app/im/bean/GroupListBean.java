/*
 * Wrapper holding a list of group records under data.
 */
package com.app.im.bean;

import java.util.List;

public class GroupListBean {

    public List<GroupInfoBeanV2> data;
}
