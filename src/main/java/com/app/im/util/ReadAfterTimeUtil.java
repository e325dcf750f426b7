/*
 * Lets the user pick a read-after-time setting for one user from a bottom list dialog, and keeps
 * the choice in that user's local database record. The current choice is read from the JSON in the
 * record's extra field under the key readAfterTime. It is matched by resId against the entries of
 * IMDataUtils.getReadAfterTimeList(). On confirmation the dialog closes, the caller's callback
 * runs, a FriendActionEvent is posted, and the chosen resId is written back into the same extra
 * JSON.
 */
package com.app.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.app.im.bean.CommonParamsBean;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.dialog.IMBottomListDialog;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBUser;

import org.json.JSONObject;

public class ReadAfterTimeUtil {

    /**
     * 阅后即焚
     */
    public static void showBottomReadListDialog(final Context context, final String userId, final IMBottomListDialog.OnSelectedCallbackListener callbackListener) {
        // Preselects the stored choice; a new dialog is built on every call.
        final CommonParamsBean commonParamsBean = getReadAfterTime(context, userId);
        final IMBottomListDialog mReadListDialog = new IMBottomListDialog(context);
        mReadListDialog.setTitle("阅后即焚");
        mReadListDialog.setList(IMDataUtils.getReadAfterTimeList());
        mReadListDialog.setOkText("确认");
        mReadListDialog.setSelectedTime(commonParamsBean);
        mReadListDialog.show();
        // The listener is attached after show(). The posted event carries the new resId itself,
        // and the database write happens only after the event is posted.
        mReadListDialog.setOnSelectedCallbackListener(paramsBean -> {
            mReadListDialog.dismiss();
            if (null != callbackListener) {
                callbackListener.onSelected(paramsBean);
            }
            // 刷新界面
            EventBus.getDefault().post(new FriendActionEvent("readAfterTime", userId, paramsBean.getResId()));
            // 保存到数据
            updateReadAfterTime(context, paramsBean.getResId(), userId);
        });
    }

    /**
     * 获取阅后即焚
     */
    public static CommonParamsBean getReadAfterTime(Context context, String userId) {
        boolean isSelected = false;
        CommonParamsBean selectedBean = null;
        // Stays 0 when the user is not found, the extra is empty, the key is missing (optInt
        // defaults to 0) or the JSON fails to parse.
        int readAfterTime = 0;
        DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(context, userId);
        if (dbUser != null) {
            try {
                if (!TextUtils.isEmpty(dbUser.getExtra())) {
                    JSONObject jsonObject = new JSONObject(dbUser.getExtra());
                    readAfterTime = jsonObject.optInt("readAfterTime");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < IMDataUtils.getReadAfterTimeList().size(); i++) {
            if (IMDataUtils.getReadAfterTimeList().get(i).getResId() == readAfterTime) {
                isSelected = true;
                selectedBean = IMDataUtils.getReadAfterTimeList().get(i);
                break;
            }
        }
        // With no matching resId the first list entry is returned, so the list must hold at least
        // one entry.
        if (!isSelected) {
            selectedBean = IMDataUtils.getReadAfterTimeList().get(0);
        }
        return selectedBean;
    }

    private static void updateReadAfterTime(Context context, int value, String userId) {
        DBUser dbUser = DBUserHelper.queryUserIdOrExternalId(context, userId);
        if (dbUser != null) {
            JSONObject jsonObject = null;
            try {
                // If the stored extra cannot be parsed, the exception is swallowed and a new empty
                // object is used, so any other keys in that extra are dropped. An extra that
                // parses keeps its other keys.
                jsonObject = new JSONObject(dbUser.getExtra());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                jsonObject.put("readAfterTime", value);
                dbUser.setExtra(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The record is saved even when setting the key failed.
            DBUserHelper.updateData(context, dbUser);
        }
    }
}
