/*
 * Conversation kinds, each carrying an int code and a lowercase-style name. Two static lookups map
 * a code or a name back to a constant, and both fall back to Friend for input they do not
 * recognize.
 */
package com.app.im.bean;

public enum ConversationType {
    Friend(0, "friend"),
    Group(1, "group"),
    ChatRoom(2, "chatRoom");

    private int value;
    private String name;

    /**
     * Leaves name null; every declared constant uses the two-argument constructor instead.
     */
    ConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    ConversationType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取ConversationType
     *
     * @param type 0-好友,1-群聊,2-聊天室
     */
    public static ConversationType type(int type) {
        // Unknown codes fall back to Friend, for example type(7) returns Friend.
        switch (type) {

            case 0:
                return Friend;
            case 1:
                return Group;
            case 2:
                return ChatRoom;

            default:
                return Friend;
        }
    }

    public static ConversationType format(String name) {
        // Matching ignores case, so "ChatRoom" becomes "chatroom" and returns ChatRoom. A null
        // name throws NullPointerException, and any other string returns Friend.
        switch (name.toLowerCase()) {
            case "friend":
                return Friend;
            case "group":
                return Group;
            case "chatroom":
                return ChatRoom;
            default:
                return Friend;
        }

    }

}
