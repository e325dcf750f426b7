package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

/**
 * A change of a group. type: 1 background, 2 avatar, 3 name, 4 mute, 44 media ban, 5 private
 * chat, 6 managers, 7 announcement, 8 members, 9 join request, 10 member nickname, 11 redraw.
 * obj depends on the type (a String or an EMGroupOptionMessageBody); userId is the member it
 * concerns or the sender.
 */
public class GroupActionEvent implements IBaseEvent {

    private String groupId;
    private int type;
    private Object obj;
    private String userId;

    public GroupActionEvent(String groupId, int type, Object obj) {
        this.groupId = groupId;
        this.type = type;
        this.obj = obj;
    }

    public GroupActionEvent(String groupId, int type, String obj, String userId) {
        this(groupId, type, obj);
        this.userId = userId;
    }

    public String getGroupId() {
        // Null reads as an empty string.
        return groupId == null ? "" : groupId;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }

    public String getUserId() {
        return userId;
    }
}
