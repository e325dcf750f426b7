/*
 * Carries the fields of every group control message in one body, and each message type fills only
 * the fields it uses while the rest stay null. type, prohibit_chat and prohibit_media are boxed
 * Integers so an unset value can stay null. Their setters take a plain int, so a value set through
 * the setter is never null.
 */
package com.app.im.bean;

import java.util.List;

/**
 * Body of the group control messages (mute, media ban, member removal, managers, private chat,
 * group name/avatar/announcement, member nickname). optionType is set locally to the message type
 * that produced it. The numeric getters read an unset value as 0.
 */
public class EMGroupOptionMessageBody extends EMMessageBody {

    private String groupId;

    private List<String> userIds;

    private Integer type;

    private Integer prohibit_chat;

    private Integer prohibit_media;

    private String name;

    private String avatar;

    private String announcement;

    private String userId;

    private String group_nick_name;

    private String optionType;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * Returns 0 when type was never set, so a caller that unboxes the result or compares it with
     * an int never meets null.
     */
    public Integer getType() {
        return type == null ? 0 : type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same rule as getType: an unset flag reads as 0, and any other value is returned as stored.
     */
    public Integer getProhibit_chat() {
        return prohibit_chat == null ? 0 : prohibit_chat;
    }

    public void setProhibit_chat(int prohibit_chat) {
        this.prohibit_chat = prohibit_chat;
    }

    /**
     * An unset media flag reads as 0, so a caller cannot tell "never set" from an explicit 0.
     */
    public Integer getProhibit_media() {
        return prohibit_media == null ? 0 : prohibit_media;
    }

    public void setProhibit_media(int prohibit_media) {
        this.prohibit_media = prohibit_media;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroup_nick_name() {
        return group_nick_name;
    }

    public void setGroup_nick_name(String group_nick_name) {
        this.group_nick_name = group_nick_name;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }
}
