/*
 * Carries one GroupInfoBeanV2 as an IBaseEvent payload, given at construction and replaceable with
 * setGroupInfo.
 */
package com.app.im.bean.event;

import com.app.im.bean.GroupInfoBeanV2;
import com.tg.baselib.event.IBaseEvent;

public class UpdateGroupMemberEvent implements IBaseEvent {
    private GroupInfoBeanV2 mGroupInfo;

    public UpdateGroupMemberEvent(GroupInfoBeanV2 groupInfo) {
        mGroupInfo = groupInfo;
    }

    /**
     * Returns the very reference that was stored.
     */
    public GroupInfoBeanV2 getGroupInfo() {
        return mGroupInfo;
    }

    public void setGroupInfo(GroupInfoBeanV2 groupInfo) {
        mGroupInfo = groupInfo;
    }
}
