/*
 * Shows the message-notification switches and keeps each one in step with the server and a locally
 * stored preference. When a checkbox is clicked, its new state is sent as 1 or 0 to a "msg"
 * endpoint. On success the box is set to that value and the preference string is saved; on failure
 * the box is set to the opposite value, which undoes the tap. Switching new-message notifications
 * off asks for confirmation first. The sound and vibration labels only open the system
 * notification settings.
 */
package com.valvabex.cn.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.im.dialog.BottomTipConfirmDialog;
import com.app.im.util.IMNotificationUtils;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.utils.NewMessageConfigUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息通知
 */
public class MsgSettingActivity extends BaseActivity {

    private TitleLayout mTitleLayout;
    private CheckBox mCbNewMsg;
    private CheckBox mCbShowMsgDetail;
    private CheckBox mCbAudio;
    private CheckBox mCbVibration;
    private TextView tvAudio;
    private TextView tvVibrate;
    private View mStatusBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_msg);
        // initView must run first, because setOnClick and initData dereference the fields it
        // assigns.
        initView();
        setOnClick();
        initData();
    }

    private void setOnClick() {
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A CheckBox has already toggled by the time its click listener runs, so showCloseMessage
        // sees the state after the tap.
        mCbNewMsg.setOnClickListener(view -> showCloseMessage());
        mCbShowMsgDetail.setOnClickListener(view -> {
        });
        mCbAudio.setOnClickListener(view -> {
            // isChecked is the state after the tap, so turning sound on sends 1 and turning it off
            // sends 0.
            requestMsgAudio(mCbAudio.isChecked() ? 1 : 0);
        });
        mCbVibration.setOnClickListener(view -> {
            requestMsgVibration(mCbVibration.isChecked() ? 1 : 0);
        });
        //声音和震动只是打开设置
        tvAudio.setOnClickListener(view -> {
            IMNotificationUtils.gotoSetting(mActivity);
        });
        tvVibrate.setOnClickListener(view -> {
            // Forwards to the audio label's handler, so both labels open the same settings screen.
            tvAudio.performClick();
        });
    }

    private void initView() {
        mTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        mCbNewMsg = (CheckBox) findViewById(R.id.cb_new_msg);
        mCbShowMsgDetail = (CheckBox) findViewById(R.id.cb_show_msg_detail);
        mCbAudio = (CheckBox) findViewById(R.id.cb_music);
        mCbVibration = (CheckBox) findViewById(R.id.cb_shock);
        tvAudio = (TextView) findViewById(R.id.tv_audio);
        tvVibrate = (TextView) findViewById(R.id.tv_vibrate);
        //状态栏高度
        mStatusBar = findViewById(R.id.status_bar);
        // Sizes the placeholder view to the status bar height so the content below starts under
        // the status bar.
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
    }

    //新消息通知
    private void showCloseMessage() {
        // Unchecked here means the user has just switched notifications off; only that direction
        // asks for confirmation, while switching on is sent at once.
        if (!mCbNewMsg.isChecked()) {
            // Confirming sends the box's current state, which is 0 at that point. The dismiss
            // listener sets the box back to checked.
            new BottomTipConfirmDialog(mActivity).setTitle("关闭后，将不再收到新消息通知").setPostText("关闭").setCancelText("取消")
                    .setPostOnclick(view -> {
                        //消息提醒
                        requestMsgWarn(mCbNewMsg.isChecked() ? 1 : 0);
                    }).setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //取消关闭消息提醒
                    mCbNewMsg.setChecked(true);
                }
            }).show();
        } else {
            //消息提醒
            requestMsgWarn(mCbNewMsg.isChecked() ? 1 : 0);
        }
    }

    private void initData() {
        // The boxes below read only the values stored in UserPreferences. Only the string "1"
        // shows as on; any other value, including null, shows as off.
        NewMessageConfigUtil.getMessageConfig();
        //新消息通知
        mCbNewMsg.setChecked("1".equals(UserPreferences.getNewMessageOn()));
        //消息语音
        mCbAudio.setChecked("1".equals(UserPreferences.getNewMessageAudioOn()));
        //消息震动
        mCbVibration.setChecked("1".equals(UserPreferences.getNewMessageVibrateOn()));
    }

    /**
     * 新消息通知
     *
     * @param status 1表示打开 0表示关闭
     */
    private void requestMsgWarn(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        // Posts {status} to msg/setWarn. The preference is saved as "1" or "0", the same strings
        // initData compares against.
        HttpUtil.post("msg", "setWarn", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object object) {
                mCbNewMsg.setChecked(status == 1);
                UserPreferences.setNewMessageOn("" + status);
            }

            @Override
            public void onFail(int code, String message) {
                // The tap already flipped the box, so setting the opposite of status restores its
                // earlier state.
                mCbNewMsg.setChecked(status != 1);
            }
        });
    }

    /**
     * 消息语音
     *
     * @param status 1表示打开 0表示关闭
     */
    private void requestMsgAudio(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        // Same flow as requestMsgWarn, using msg/setAudio and the audio preference.
        HttpUtil.post("msg", "setAudio", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object object) {
                mCbAudio.setChecked(status == 1);
                UserPreferences.setNewMessageAudioOn("" + status);
            }

            @Override
            public void onFail(int code, String message) {
                mCbAudio.setChecked(status != 1);
            }
        });
    }


    /**
     * 消息震动
     *
     * @param status 1表示打开 0表示关闭
     */
    private void requestMsgVibration(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        // Same flow as requestMsgWarn, using msg/setVibration and the vibration preference.
        HttpUtil.post("msg", "setVibration", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object object) {
                mCbVibration.setChecked(status == 1);
                UserPreferences.setNewMessageVibrateOn("" + status);
            }

            @Override
            public void onFail(int code, String message) {
                mCbVibration.setChecked(status != 1);
            }
        });
    }
}
