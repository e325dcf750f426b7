/*
 * Renames a group. initData reads the id and current name from the intent, and setOnClick fills
 * the field with the name and routes both the keyboard action and the toolbar "完成" action to post.
 * post trims the text and rejects empty input. Otherwise it calls setName, and on success it posts
 * UpdateGroup and a GroupActionEvent, sends an IM group-info message, shows a toast and closes. A
 * failed request is silent and leaves the screen open for another try.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.event.GroupActionEvent;
import com.app.im.bean.event.UpdateGroup;
import com.app.im.util.IMChatManager;
import com.tg.baselib.event.EventBus;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;

import java.util.HashMap;
import java.util.Map;

public class UpdateGroupNameActivity extends BaseActivity {

    private EditText edittext;
    private TitleLayout toolbar;
    private LinearLayout layout_2;

    private String group_id;
    private String group_name;

    public static void start(Context context, String group_id, String group_name){
        Intent intent = new Intent(context, UpdateGroupNameActivity.class);
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", group_name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_gruop_name);
        initView();
        // initData must come before setOnClick, because setOnClick copies group_name into the
        // field.
        initData();
        setOnClick();
    }

    private void initData() {
        group_id = getIntent().getStringExtra("group_id");
        group_name = getIntent().getStringExtra("group_name");
    }

    private void setOnClick() {
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done-style, send and Enter actions submit and consume the event; any other
                // action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    post();
                    return true;
                }
                return false;
            }
        });

        edittext.setText(group_name);
        // Places the cursor after the prefilled name.
        edittext.setSelection(edittext.getText().length());
        toolbar.setPostText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    private void post() {
        // Trimmed, so input made only of spaces counts as empty and triggers the "群名称不能为空" toast
        // instead of a request.
        String name = edittext.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            Map<String, Object> map = new HashMap<>();
            map.put("group_id", group_id);
            map.put("group_name", name);

            HttpUtil.post("group", "setName", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
                @Override
                public void onResponse(String resultData, BaseBean beans) {
                    EventBus.getDefault().post(new UpdateGroup());
                    EventBus.getDefault().post(new GroupActionEvent(group_id, 3, name));

                    // Only the name argument is filled; the other arguments are passed as null.
                    IMChatManager.sendMessage(IMChatManager.createSetGroupInfoMessage(group_id, name, null, null), false);

                    ToastUtil.toast(mActivity, "修改成功");
                    finish();
                }

                @Override
                public void onFail(int code, String servers_msg) {

                }
            });
        } else {
            ToastUtil.toast(mActivity, "群名称不能为空");
        }
    }


    private void initView() {
        layout_2 = (LinearLayout) findViewById(R.id.layout);
        toolbar = findViewById(R.id.toolbar);
        edittext = findViewById(R.id.edittext);
    }

}
