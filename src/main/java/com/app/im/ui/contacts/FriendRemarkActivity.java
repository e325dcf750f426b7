/*
 * Screen for editing the remark shown for one friend. `start` puts the user id and the current
 * remark into the intent, and `onCreate` reads them back and fills the input with that remark.
 * Either the toolbar's confirm text or an editor action trims the input and passes it to `post`.
 * `post` sends it through `FriendUtil.setFriendRemark`. Only a successful response shows a toast,
 * broadcasts two events and closes the screen; a failure leaves the screen open with the text
 * intact.
 */
package com.app.im.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.bean.event.UpdateFriend;
import com.app.im.util.FriendUtil;
import com.tg.baselib.event.EventBus;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;

public class FriendRemarkActivity extends BaseActivity {

    private EditText remark;
    private String user_id, mark;
    private TitleLayout toolbar;

    /**
     * Both values travel as string extras under the keys "user_id" and "mark", which `onCreate`
     * reads back with the same keys.
     */
    public static void start(Context context, String user_id, String mark) {
        Intent intent = new Intent(context, FriendRemarkActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("mark", mark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_remark);
        initView();
        user_id = getIntent().getStringExtra("user_id");
        mark = getIntent().getStringExtra("mark");
        remark.setText(mark);
        // An empty or whitespace-only entry is sent as the empty string, so the confirm button
        // always issues a request.
        toolbar.setPostText("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remarkStr = remark.getText().toString().trim();
                if (!TextUtils.isEmpty(remarkStr)) {
                    post(remarkStr);
                }else{
                    post("");
                }
            }
        });
        remark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on an unspecified action, the send action, or any key event carrying
                // Enter. Returning true marks the action as handled; any other action returns
                // false and gets the default behaviour.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String remarkStr = remark.getText().toString().trim();
                    if (!TextUtils.isEmpty(remarkStr)) {
                        post(remarkStr);
                    }else{
                        post("");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void post(String remarkStr) {
        FriendUtil.setFriendRemark(user_id, remarkStr, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean data) {
                ToastUtil.toast(mActivity, "修改成功");
                // The event carries the action name, the friend's id and the new remark string so
                // listeners can update their copy without refetching; `UpdateFriend` follows as a
                // general refresh signal.
                EventBus.getDefault().post(new FriendActionEvent("update_friend_remark", user_id, remarkStr));
                EventBus.getDefault().post(new UpdateFriend());
                // The screen closes only here, so a failed request lets the user retry with the
                // same input.
                finish();
            }

            @Override
            public void onFail(int httpCode, String errorMessage) {

            }
        });
    }


    private void initView() {
        remark = findViewById(R.id.remark);
        toolbar = findViewById(R.id.toolbar);
    }
}
