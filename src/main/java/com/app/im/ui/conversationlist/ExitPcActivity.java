/*
 * Checks and ends the PC client's login for the current user. onCreate wires the buttons and calls
 * getOnline. getOnline posts the user id to "user/online", shows the state, and enables the exit
 * button only when pc_online is "1". exitPc posts to "user/exitPc": on success it toasts and
 * closes the screen, and on failure it shows the server's message and stays open.
 */
package com.app.im.ui.conversationlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.app.im.R;
import com.app.im.bean.UserInfoBean;
import com.app.im.util.IMChatManager;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

import java.util.Map;

/**
 * Shows whether the PC client is logged in and logs it out.
 */
public class ExitPcActivity extends BaseActivity {

    /**
     * Both views are written from request callbacks, so they are bound in onCreate before
     * getOnline runs.
     */
    private TextView tvState;
    private TextView tvExit;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ExitPcActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_pc);
        tvState = findViewById(R.id.tv_pc_state);
        tvExit = findViewById(R.id.tv_exit_pc);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        tvExit.setOnClickListener(v -> exitPc());
        getOnline();
    }

    private void getOnline() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("user_id", IMChatManager.getMyUserId());
        HttpUtil.post("user", "online", params, UserInfoBean.class, new HttpUtil.Responses<UserInfoBean>() {
            @Override
            public void onResponse(String json, UserInfoBean data) {
                // Only the exact string "1" counts as logged in. A null response or any other
                // value shows the logged-out text and disables exit.
                boolean online = data != null && "1".equals(data.pc_online);
                tvState.setText(online ? "电脑端已登录" : "电脑端未登录");
                tvExit.setEnabled(online);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void exitPc() {
        // The parameter map is empty, unlike getOnline, which sends user_id.
        HttpUtil.post("user", "exitPc", new ArrayMap<>(), BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String json, BaseBean data) {
                ToastUtil.toast(mActivity, "已退出电脑端");
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.toast(mActivity, msg);
            }
        });
    }
}
