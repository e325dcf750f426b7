/*
 * VIP level and expiry date of a group, both kept as strings.
 */
package com.app.im.bean;

public class GroupVipBean {

    public String vip;
    public String vip_expired_date;
}
