/*
 * Lets the user edit an address in one text field, filled in from the "text" extra, and passes the
 * result back by posting an UpdateUserInfoEvent of type TYPE_UPDATE_ADDRESS before closing. The
 * keyboard action and the toolbar save button both go through post, which is the only place the
 * value is checked.
 */
package com.valvabex.cn.activitys.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.baselib.event.EventBus;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.event.UpdateUserInfoEvent;

public class UpdateAddressActivity extends BaseActivity {

    private EditText edittext;
    private LinearLayout layout;
    private TitleLayout toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_address);


        initView();

        toolbar.setTitle("修改地址");

        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers an Enter key on an editor with no set action, IME_ACTION_SEND
                // covers the send key, and the key-code test covers any Enter key event; returning
                // true consumes the event so the default action does not also run.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    post();
                    return true;
                }
                return false;
            }
        });
        String text = getIntent().getStringExtra("text");
        // A missing extra leaves the field empty; the next line moves the cursor to the end of any
        // prefilled text.
        edittext.setText(text);
        edittext.setSelection(edittext.getText().length());
        toolbar.setPostText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });
    }

    private void post() {
        String s = edittext.getText().toString().trim();
        // The trimmed text must be non-empty; input made only of spaces shows a toast and keeps
        // the screen open.
        if (!TextUtils.isEmpty(s)) {

            // The screen finishes right after posting, so only event subscribers receive the new
            // address.
            EventBus.getDefault().post(new UpdateUserInfoEvent(UpdateUserInfoEvent.TYPE_UPDATE_ADDRESS, s));
            finish();
        } else {
            ToastUtil.toast(mActivity, "内容不能为空");

        }
    }

    private void initView() {
        layout = (LinearLayout) findViewById(R.id.layout);
        toolbar = (TitleLayout) findViewById(R.id.toolbar);
        edittext = (EditText) findViewById(R.id.edittext);
    }
}
