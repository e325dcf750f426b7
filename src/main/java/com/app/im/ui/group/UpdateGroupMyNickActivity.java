/*
 * Edits a group nickname, either the current user's own (type 0) or another member's (type 1, with
 * that member's userId). onCreate reads the extras, sets the title for the type, fills the field
 * with the current nickname, and wires both the toolbar "完成" action and the keyboard action to
 * post. post trims the input, rejects empty text, and sends it to one of two endpoints by type. On
 * success both paths post UpdateGroup and a GroupActionEvent and close the screen; only the
 * own-nickname path also broadcasts an IM message to the group.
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
import com.app.im.bean.EMMessage;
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

//修改我在群里的昵称 和修改其他人在群里的昵称
public class UpdateGroupMyNickActivity extends BaseActivity {

    private EditText edittext;
    private TitleLayout toolbar;
    private LinearLayout layout_2;

    /**
     * 0 edits my own nickname and 1 edits another member's. With any other value the title keeps
     * its layout default and post sends nothing.
     */
    private int type;
    private String groupId;
    private String nickname;

    /**
     * Carries no "type" extra, so getIntExtra falls back to 0 and this opens the own-nickname
     * mode.
     */
    public static void start(Context context, String groupId, String nickname){
        Intent intent = new Intent(context, UpdateGroupMyNickActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }

    /**
     * Use with type 1 to edit someone else; userId is read only by requestOtherNick.
     */
    public static void start(Context context, String groupId, String userId, String nickname, int type){
        Intent intent = new Intent(context, UpdateGroupMyNickActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_gruop_name);
        initView();

        groupId = getIntent().getStringExtra("groupId");
        nickname = getIntent().getStringExtra("nickname");
        type = getIntent().getIntExtra("type", 0);

        if (type == 0) {
            toolbar.setTitle("我在群里的昵称");
        } else if (type == 1) {
            toolbar.setTitle("在群里的昵称");
        }

        toolbar.setPostText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post();
            }
        });

        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done-style, send and Enter actions all submit and consume the event; other
                // actions go back to the default handling.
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

        edittext.setText(nickname);
        // Puts the cursor after the prefilled nickname so the user can keep typing or delete
        // backwards.
        edittext.setSelection(edittext.getText().length());

    }

    private void post() {

        // Trimming means "  Tom " is sent as "Tom", and input made only of spaces counts as empty
        // and is rejected with a toast.
        String nickname = edittext.getText().toString().trim();
        if (!TextUtils.isEmpty(nickname)) {
            // 修改我自己的昵称
            if (type == 0) {
                requestMyNick(nickname);
            } else if (type == 1) {
                requestOtherNick(nickname);
            }
        } else {
            ToastUtil.toast(mActivity, "昵称不能为空");
        }

    }

    private void requestMyNick(String nick) {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("group_nick_name", nick);

        HttpUtil.post("group", "updateGroupNickname", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                EventBus.getDefault().post(new UpdateGroup());

                // My external id, not an internal one, is what both the local event and the group
                // message use to name the member whose nickname changed.
                String myId = IMChatManager.getMyExternalId();
                // 用户id传自己的外部ID
                EventBus.getDefault().post(new GroupActionEvent(groupId, 10, nick, myId));

                // 发消息通知其他群成员更新群成员信息
                EMMessage msg = IMChatManager.createUpdateGroupMemberDetailMessage(groupId, myId, 0, nick);
                // Sent to the group so that other members' clients update this member's details.
                IMChatManager.sendMessage(msg, false);

                finish();
            }

            @Override
            public void onFail(int code, String servers_msg) {

            }
        });
    }

    private void requestOtherNick(String nick) {

        // Read from the intent at send time. It is null for screens opened through the
        // three-argument start, but those run in type 0 and never reach here.
        String userId = getIntent().getStringExtra("userId");

        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("user_id", userId);
        map.put("group_nick_name", nick);

        HttpUtil.post("group", "updateUserGroupNickname", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean bean) {
                // Unlike requestMyNick, no IM message is sent; only local listeners learn of the
                // change.
                EventBus.getDefault().post(new UpdateGroup());
                EventBus.getDefault().post(new GroupActionEvent(groupId, 11, nick, userId));
                finish();
            }

            @Override
            public void onFail(int code, String servers_msg) {

            }
        });
    }

    private void initView() {
        layout_2 = (LinearLayout) findViewById(R.id.layout);
        toolbar = findViewById(R.id.toolbar);
        edittext = findViewById(R.id.edittext);
    }

}
