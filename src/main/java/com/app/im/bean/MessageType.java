/*
 * Message kinds, each with an int code and a lowercase name. format maps a name back to a
 * constant. It lowercases first, so "IMAGE" gives IMAGE, and it recognizes only some names.
 * screen_shot, add_group_member, request_friend and every unlisted name, such as merge, map to
 * NOTIFICATION.
 */
package com.app.im.bean;

public enum MessageType {
    /**
     * 文字
     */
    TEXT(0, "text"),
    /**
     * 图片
     */
    IMAGE(1, "image"),
    /**
     * 视频
     */
    VIDEO(2, "video"),
    /**
     * 位置
     */
    GEO(3, "geo"),
    /**
     * 音频
     */
    VOICE(4, "voice"),
    /**
     * 普通文件
     */
    FILE(5, "file"),
    /**
     * 通知
     */
    NOTIFICATION(6, "notification"),
    /**
     * 自定义消息
     */
    CUSTOM(7, "custom"),
    /**
     * 名片
     */
    USER_CARD(8, "user_card"),

    ACK_RECEIVED(15, "ack_received"),

    ACK_RECEIVED_ET(151, "ack_received_et"),

    REVOCATION(16, "revocation"),

    SUPERREVOCATION(160, "superrevocation"),

    MERGE(17, "merge"),

    SCREEN_SHOT(18, "screen_shot"),

    EDIT(19, "edit"),

    PROHIBIT_CHAT(20, "prohibit_chat"),

    PROHIBIT_MEDIA(201, "prohibit_media"),

    REMOVE_GROUP(21, "remove_group"),

    EXIT_GROUP(210, "exit_group"),

    DISSOLVE_GROUP(22, "dissolve_group"),

    ADD_GROUP_MEMBER(23, "add_group_member"),

    SET_GROUP_MANAGER(24, "set_group_manager"),

    SET_GROUP_CONFIG(25, "set_group_config"),

    SET_GROUP_PRIVATE_CHAT(26, "set_group_private_chat"),

    ADD_FRIEND(27, "add_friend"),

    REQUEST_FRIEND(28, "request_friend"),

    DELETE_FRIEND(29, "delete_friend"),

    UPDATE(30, "update"),

    INSERT(31, "insert"),

    APPLY_GROUP(32, "apply_group"),

    UPDATE_GROUP_MEMBER_DETAIL(33, "update_group_member_detail"),

    DYNAMIC(50, "dynamic"),

    /**
     * 朋友圈
     */
    FRIEND_CRICLE(511, "circle_friends");

    private int value;
    private String name;

    MessageType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Leaves name null, so getName returns null for any constant built through this constructor.
     */
    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A null argument throws NullPointerException from toLowerCase before any case is matched.
     */
    public static MessageType format(String messageType) {
        switch (messageType.toLowerCase()) {
            case "text":
                return TEXT;
            case "image":
                return IMAGE;
            case "video":
                return VIDEO;
            case "geo":
                return GEO;
            case "voice":
                return VOICE;
            case "file":
                return FILE;
            case "user_card":
                return USER_CARD;
            case "notification":
            case "screen_shot":
            case "add_group_member":
            case "request_friend":
                return NOTIFICATION;
            case "custom":
                return CUSTOM;
            case "revocation":
                return REVOCATION;
            case "superrevocation":
                return SUPERREVOCATION;
            default:
                return NOTIFICATION;
        }
    }
}
