/*
 * Edits a group announcement (type 0) or only displays it (type 1). In type 0 a "保存" toolbar
 * action calls post. In type 1 the field is disabled, its length limit is set to 10000, the tip is
 * hidden, the title is set, and an empty announcement shows the "暂无公告" hint. post sends the
 * trimmed text without checking that it is non-empty. On success it posts UpdateGroup and a
 * GroupActionEvent, sends an IM group-info message carrying only the announcement, shows a toast
 * and closes.
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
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

public class UpdateGroupNoticeActivity extends BaseActivity {

    private EditText edittext;
    private TitleLayout toolbar;
    private LinearLayout layout_2;

    private String groupId;
    private String announcement;
    /**
     * Read from the "type" extra, defaulting to 0. A value other than 0 or 1 leaves the field
     * editable but adds no save action.
     */
    private int mType;
    private TextView tvTip;

    public static void start(Context context, String groupId, String announcement, int type) {
        Intent intent = new Intent(context, UpdateGroupNoticeActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("announcement", announcement);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasTransparentStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_gruop_notice);
        initView();

        groupId = getIntent().getStringExtra("groupId");
        announcement = getIntent().getStringExtra("announcement");
        mType = getIntent().getIntExtra("type", 0);

        if (mType == 0) {
            toolbar.setPostText("保存", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    post();
                }
            });

        }else if(mType == 1){
            // setFilters replaces any filters set by the layout. It runs before setText, so the
            // 10000-character cap governs how much of a long announcement is shown.
            InputFilter[] filters = {new InputFilter.LengthFilter(10000)};
            edittext.setFilters(filters);
            toolbar.setTitle("群公告");
            edittext.setEnabled(false);
            tvTip.setVisibility(View.GONE);
        }

        // Runs in both modes, after any type-1 filters are installed.
        edittext.setText(announcement);
        edittext.setSelection(edittext.getText().length());

        if(TextUtils.isEmpty(announcement) && mType == 1){
            edittext.setHint("暂无公告");
        }
    }

    private void post() {
        // Unlike the name and nickname screens, nothing blocks an empty or all-space announcement;
        // it is sent as an empty string.
        String announcement = edittext.getText().toString().trim();

        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("announcement", announcement);

        HttpUtil.post("group", "setAnnouncement", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean beans) {
                EventBus.getDefault().post(new UpdateGroup());
                EventBus.getDefault().post(new GroupActionEvent(groupId, 7, announcement));
                // Only the announcement argument is filled; the name and the middle argument are
                // null.
                IMChatManager.sendMessage(IMChatManager.createSetGroupInfoMessage(groupId, null, null, announcement), false);
                ToastUtil.toast(mActivity, "修改成功");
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
        tvTip = findViewById(R.id.tv_tip);
    }

}
