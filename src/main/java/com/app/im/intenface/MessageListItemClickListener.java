package com.app.im.intenface;

import com.app.im.bean.EMMessage;

/**
 * Callbacks from a chat message list; each action receives the message and its adapter position so
 * the handler can update that row.
 */
public interface MessageListItemClickListener {

    /**
     * 收藏
     * @param emMessage
     * @param position
     */
    void onActionCollect(EMMessage emMessage, int position);

    /**
     * 撤回
     * @param emMessage
     * @param position
     */
    void onActionRecall(EMMessage emMessage, int position);
    /**
     * 删除
     * @param emMessage
     */
    void onActionDelete(EMMessage emMessage, int position);
    /**
     * 转发
     * @param emMessage
     */
    void onActionForward(EMMessage emMessage, int position);

    /**
     * 回复
     * @param emMessage
     * @param position
     */
    void onActionReply(EMMessage emMessage, int position);

    /**
     * 多选
     * @param emMessage
     * @param position
     */
    void onActionMulteSelected(EMMessage emMessage, int position);

    /**
     * Called separately from onActionRecall, so a handler must not assume every recall arrives
     * through that method.
     */
    void onActionSuperRecall(EMMessage emMessage, int position);

    /**
     * 普通点击
     * @param message
     * @param position
     */
    void onClickMessage(EMMessage message, int position);
    /**
     * 单击用户头像
     * @param message
     */
    void onClickUserHead(EMMessage message);
}
