/*
 * Describes an action by a type string, an optional source id and an optional extra object, as an
 * IBaseEvent payload. The public string constants are the type values declared here, and the
 * constructors fill in one, two or all three of the fields in that order.
 */
package com.app.im.bean.event;

import com.tg.baselib.event.IBaseEvent;

public class FriendActionEvent implements IBaseEvent {
    /**
     * 添加好友
     */
    public static final String ADD_FRIEND = "add_friend";
    /**
     * 申请好友
     */
    public static final String REQUEST_FRIEND = "request_friend";
    /**
     * 删除好友
     */
    public static final String DELETE_FRIEND = "delete_friend";

    /**
     * 加入群
     */
    public static final String APPLY_GROUP = "apply_group";

    /**
     * 设置背景
     */
    public static final String SET_CHAT_BG = "set_chat_bg";

    /**
     * 修改个人信息
     */
    public static final String UPDATE_ME_INFO = "update_me_info";

    /**
     * 修改好友备注
     */
    public static final String UPDATE_FRIEND_REMARK = "update_friend_remark";

    /**
     * 限时阅读
     */
    public static final String READ_AFTER_TIME = "readAfterTime";

    private String fromId;
    private String type;
    /**
     * Untyped extra payload, so a receiver must cast it to whatever the sender stored.
     */
    private Object obj;

    public FriendActionEvent() {
    }

    public FriendActionEvent(String type) {
        this.type = type;
    }

    public FriendActionEvent(String type, String fromId) {
        this.type = type;
        this.fromId = fromId;
    }

    public FriendActionEvent(String type, String fromId, Object obj) {
        this.type = type;
        this.fromId = fromId;
        this.obj = obj;
    }

    /**
     * Returns "" when no object was set, so a receiver gets a String rather than null and must
     * check the type before casting.
     */
    public Object getObj() {
        return obj == null ? "" : obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * A null type becomes "", so calling equals on the result to compare against the constants
     * cannot throw.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromId() {
        return fromId == null ? "" : fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}
