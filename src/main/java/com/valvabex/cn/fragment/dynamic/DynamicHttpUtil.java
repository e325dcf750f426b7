/*
 * Asks the user to confirm deleting a dynamic post, and on confirm sends a delete request for the
 * given id. The caller's listener runs only after the server reports success, which lets the
 * caller reload its list.
 */
package com.valvabex.cn.fragment.dynamic;

import android.content.Context;
import android.view.View;

import com.tg.component.bean.BaseBean;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class DynamicHttpUtil {
    public static void requestDeleteDynamic(Context context, String dynamicId, View.OnClickListener listener) {
        Common2Dialog common2Dialog = new Common2Dialog(context);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("确定要删除该动态吗？");
        // Only the OK button sends the request; the cancel button has an empty handler of its own,
        // so it sends nothing.
        common2Dialog.setOkClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("dynamic_id", dynamicId);
                    HttpUtil.post("dynamic", "delete", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
                        @Override
                        public void onResponse(String resultData, BaseBean baseBean) {
                            ToastUtil.toast(context,"删除成功");
                            if (listener != null) {
                                // The callback gets null instead of a View, so listeners must not
                                // rely on their argument.
                                listener.onClick(null);
                            }
                        }

                        @Override
                        public void onFail(int code, String message) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        common2Dialog.setCancelClickListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        common2Dialog.show();
    }
}
