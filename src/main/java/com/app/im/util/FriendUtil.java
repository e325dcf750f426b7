/*
 * Wraps the server's friend endpoints. Each method builds a parameter map, posts it to the
 * "friend" module under an action name through HttpUtil, and hands the parsed bean to an optional
 * callback. Adding, accepting and deleting a friend also send a custom IM message through
 * IMChatManager once the response arrives. Only removeBlackList, addBlackList and requestApplyList
 * pass failures on; the other methods have empty onFail handlers, so their callbacks hear only of
 * responses.
 */
package com.app.im.util;

import com.app.im.bean.EMMessage;
import com.app.im.bean.FriendListBean;
import com.app.im.bean.NewFriendBean;
import com.tg.component.bean.BaseBean;
import com.tg.component.bean.AddFriendResultBean;
import com.tg.component.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendUtil {

    /* 添加好友
     *
     * @param user_id 对方的userId
     * @param remark  备注
     * @param circleAuthority1  良圈权限
     * @param circleAuthority2  玖圈权限
     * */
    public static void addFriend(final String user_id, String content, String remark, int circleAuthority1, int circleAuthority2,
                                 final HttpUtil.Responses callback) {
        // Key names differ per action: this call sends userId, while the delete, remark and
        // blacklist calls send user_id.
        Map<String, Object> args = new HashMap<>();
        args.put("userId", user_id);
        args.put("content", content);
        args.put("remark", remark);
        args.put("circleAuthority1", circleAuthority1);
        args.put("circleAuthority2", circleAuthority2);
        HttpUtil.post("friend", "addFriend", args, AddFriendResultBean.class, new HttpUtil.Responses<AddFriendResultBean>() {
            @Override
            public void onResponse(String url, AddFriendResultBean bean) {

                // The caller is told first and the IM message follows. When friend_add_auto is 1
                // an agree message is sent in place of a request, and a null bean falls through to
                // the request message.
                if (callback != null) callback.onResponse(url, bean);

                //是否自动添加好友
                if (bean != null && bean.friend_add_auto != null && bean.friend_add_auto == 1) {
                    //发送同意好友自定义消息
                    EMMessage msg = IMChatManager.createAgreeFriendMessage(user_id);
                    // Here true goes only with agree-friend messages, while the add and delete
                    // messages pass false.
                    IMChatManager.sendMessage(msg, true);
                } else {
                    //发送申请好友自定义消息
                    IMChatManager.sendMessage(IMChatManager.createAddFriendMessage(user_id), false);
                }
            }

            // On failure neither the callback nor IMChatManager is called.
            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 处理好友申请
     *
     * @param requestId 申请ID 查看申请列表接口获取
     * @param user_id   申请对象的userId
     * @param agree 是否同意
     * */
    public static void friendRequest(String requestId, final String user_id, final int agree, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("requestId", requestId);
        // is_agree is sent as a string, so 1 becomes "1", while the int agree decides the
        // follow-up below.
        args.put("is_agree", agree + "");
        HttpUtil.post("friend", "request", args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String url, BaseBean bean) {

                // Only agree == 1 sends an IM message; any other value, such as 0, just forwards
                // the response.
                if (callback != null) callback.onResponse(url, bean);

                //同意申请
                if (agree == 1) {
                    //发送通过好友申请自定义消息
                    EMMessage msg = IMChatManager.createAgreeFriendMessage(user_id);
                    IMChatManager.sendMessage(msg, true);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 删除好友
     *
     * @param user_id 对方的userId
     * */
    public static void deleteFriend(final String user_id, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        // Uses the snake_case key user_id, unlike addFriend's userId.
        args.put("user_id", user_id);
        HttpUtil.post("friend", "delete", args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String url, BaseBean bean) {

                // The delete message is sent whenever a response arrives, whatever the bean holds.
                if (callback != null) callback.onResponse(url, bean);

                //发送删除好友自定义消息
                IMChatManager.sendMessage(IMChatManager.createDeleteFriendMessage(user_id), false);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 清空我的好友申请列表
     *
     * @param ids 需要清空的ID
     * */
    public static void deleteRequestList(List<String> ids, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        // The id list goes into the map as a List object, so how it is encoded is up to
        // HttpUtil.post.
        args.put("ids", ids);
        HttpUtil.post("friend", "deleteRequestList", args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String url, BaseBean bean) {

                if (callback != null) callback.onResponse(url, bean);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 获取黑名单列表
     * */
    public static void getBlackList(final HttpUtil.Responses<FriendListBean> callback) {
        // This action takes no parameters, but an empty map is still passed.
        Map<String, Object> args = new HashMap<>();
        HttpUtil.post("friend", "blackList", args, FriendListBean.class, new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String url, FriendListBean bean) {

                if (callback != null) callback.onResponse(url, bean);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 移出黑名单
     * @param user_id 对方的userId
     * */
    public static void removeBlackList(final String user_id, final HttpUtil.Responses callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("user_id", user_id);
        HttpUtil.post("friend", "removeBlackList", args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String url, BaseBean bean) {
                // Passes an empty string instead of the request URL, as do setFriendRemark,
                // addBlackList and requestApplyList.
                if (callback != null) callback.onResponse("", bean);
            }

            @Override
            public void onFail(int errorCode, String message) {
                // Failures reach the caller here, unlike in most methods of this class.
                if (callback != null) callback.onFail(errorCode, message);
            }
        });
    }

    /* 获取我的好友列表
     * */
    public static void requestFriendList(final HttpUtil.Responses<FriendListBean> callback) {
        Map<String, Object> params = new HashMap<>();
        HttpUtil.post("friend", "friendList", params, FriendListBean.class, new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String url, FriendListBean bean) {
                if (callback != null) callback.onResponse(url, bean);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 设置好友的标记昵称
     * @param user_id 好友的id
     * @param remark 好友的昵称
     * */
    public static void setFriendRemark(String user_id, String remark, final HttpUtil.Responses<BaseBean> callback) {
        // The remark is sent as given; null or empty values are not checked here.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("remark", remark);
        HttpUtil.post("friend", "remark", params, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String url, BaseBean bean) {
                if (callback != null) callback.onResponse("", bean);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /* 拉黑
     * */
    public static void addBlackList(final String user_id, final HttpUtil.Responses<BaseBean> callback) {
        Map<String, Object> args = new HashMap<>();
        args.put("user_id", user_id);
        // Same key and flow as removeBlackList, with a different action name.
        HttpUtil.post("friend", "addBlackList", args, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String url, BaseBean bean) {
                if (callback != null) callback.onResponse("", bean);
            }

            @Override
            public void onFail(int errorCode, String message) {
                if (callback != null) callback.onFail(errorCode, message);
            }
        });
    }

    /* 查看申请列表
     * */
    public static void requestApplyList(final HttpUtil.Responses<NewFriendBean> callback) {
        Map<String, Object> args = new HashMap<>();
        HttpUtil.post("friend", "requestList", args, NewFriendBean.class, new HttpUtil.Responses<NewFriendBean>() {
            @Override
            public void onResponse(String url, NewFriendBean bean) {
                // Like the other list calls this forwards the parsed bean, but with an empty
                // string as the URL, and it also passes failures on.
                if (callback != null) callback.onResponse("", bean);
            }

            @Override
            public void onFail(int errorCode, String message) {
                if (callback != null) callback.onFail(errorCode, message);
            }
        });
    }

}
