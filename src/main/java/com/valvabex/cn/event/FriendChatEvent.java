/*
 * Event implementing IBaseEvent that wraps one AccountBean, stored as given in a public field.
 */
package com.valvabex.cn.event;

import com.tg.baselib.event.IBaseEvent;
import com.valvabex.cn.bean.AccountBean;

public class FriendChatEvent implements IBaseEvent {
    public AccountBean mAccountBean;

    public FriendChatEvent(AccountBean accountBean) {
        mAccountBean = accountBean;
    }
}
