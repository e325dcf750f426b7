/*
 * A nearby user with public fields; the distance is text as received.
 */
package com.valvabex.cn.bean;

public class NearbyFriendBean {
    public String avatar;
    public String nickname;
    public String intro;
    public String distance;
}
