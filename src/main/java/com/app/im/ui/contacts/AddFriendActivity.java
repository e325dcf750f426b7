/*
 * Screen that sends a friend request to one user. The caller passes the target id through start,
 * and onCreate reads it back from the intent. Two image toggles each hold a 0 or 1 flag. post
 * sends both flags with the trimmed message and remark text, and a successful reply shows a toast
 * and closes the screen.
 */
package com.app.im.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.util.FriendUtil;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;

public class AddFriendActivity extends BaseActivity {

    private String user_id;
    private View mStatusBar;
    private EditText content;
    private EditText remark;
    private TextView post;
    private ImageView circleAuthorityIV1, circleAuthorityIV2;
    /**
     * Both flags start at 0 (off), and each tap on the matching image flips that flag between 0
     * and 1.
     */
    private int circleAuthority1,circleAuthority2;
    /**
     * Puts the id under the "user_id" extra key, which is the same key onCreate reads.
     */
    public static void start(Context context, String user_id) {
        Intent intent = new Intent(context,AddFriendActivity.class);
        intent.putExtra("user_id",user_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        user_id = getIntent().getStringExtra("user_id");
        // initView must run first, because the listeners set up below use the views it looks up.
        initView();

        circleAuthorityIV1.setOnClickListener(v ->{
            circleAuthority1 = circleAuthority1 == 0 ? 1 : 0;
            circleAuthorityIV1.setImageResource(circleAuthority1 == 1 ? R.drawable.ic_switch_on_1 : R.drawable.ic_switch_off_1);
        });

        circleAuthorityIV2.setOnClickListener(v ->{
            circleAuthority2 = circleAuthority2 == 0 ? 1 : 0;
            circleAuthorityIV2.setImageResource(circleAuthority2 == 1 ? R.drawable.ic_switch_on_1 : R.drawable.ic_switch_off_1);
        });

        post.setOnClickListener(v -> post());

    }

    private void post() {
        String content = this.content.getText().toString().trim();
        String remark = this.remark.getText().toString().trim();
        // Both flags are sent as they stand, which is 0 unless the user turned them on. On failure
        // nothing is shown and the screen stays open.
        FriendUtil.addFriend(user_id, content, remark,circleAuthority1,circleAuthority2, new HttpUtil.Responses() {
            @Override
            public void onResponse(String resultData, Object o) {
                ToastUtil.toast(mActivity,"已发送");
                finish();
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        content = findViewById(R.id.content);
        remark = findViewById(R.id.remark);
        post = findViewById(R.id.post);
        circleAuthorityIV1 = findViewById(R.id.circleAuthorityIV1);
        circleAuthorityIV2 = findViewById(R.id.circleAuthorityIV2);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets the height of the status-bar spacer view to the device's status bar height.
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
    }

}
