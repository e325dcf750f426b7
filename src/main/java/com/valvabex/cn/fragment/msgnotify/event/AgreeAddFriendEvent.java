/*
 * Wraps one MsgNotifyBean in an IBaseEvent so a friend-request notification can be handed to event
 * subscribers.
 */
package com.valvabex.cn.fragment.msgnotify.event;

import com.tg.baselib.event.IBaseEvent;
import com.valvabex.cn.fragment.msgnotify.bean.MsgNotifyBean;

public class AgreeAddFriendEvent implements IBaseEvent {
    public MsgNotifyBean mMsgNotify;

    public AgreeAddFriendEvent(MsgNotifyBean mMsgNotify) {
        this.mMsgNotify = mMsgNotify;
    }
}
