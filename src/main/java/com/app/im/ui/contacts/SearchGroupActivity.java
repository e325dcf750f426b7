/*
 * Looks up a single group by the text the user enters, or by an id taken from the launching intent
 * or a scanned code, and shows it as one row in a list. The editor action, the search icon, the
 * "userId" extra and a scan result all lead to post, which calls loadGroupById and
 * GroupUtil.requestGroupInfo; the response replaces the adapter's data and toggles the no_data
 * view. From a row, the join button sends an applyGroup request and then messages each group
 * manager, and tapping the row opens GroupInfoActivity. initView must run before setAdapter,
 * because setAdapter attaches the adapter to the recycler view that initView looks up.
 */
package com.app.im.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.GroupInfoBeanV2;
import com.app.im.bean.GroupRole;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.util.GroupUtil;
import com.app.im.util.IMChatManager;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGroupActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches before it reads a scanned code result.
     */
    private final int SCAN_CODE = 1001;
    private View mStatusBar;
    /**
     * Package-private so that SearchGroupCallback, in the same package, can show or hide the
     * empty-result view.
     */
    View no_data;
    private EditText searchTv;
    private RecyclerView recycler;
    private TextView result_tv;
    /**
     * Package-private so that SearchGroupCallback can read and replace the rows; it holds at most
     * the groups from the latest response.
     */
    BaseQuickAdapter<GroupInfoBeanV2, BaseViewHolder> mAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);
        initView();
        setAdapter();

        searchTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key on a hardware keyboard, and the event can be null
                // for soft keyboard actions, so it is null-checked before its key code is read.
                // Returning true consumes the action even when the input is blank, in which case
                // only a toast is shown.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = searchTv.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        post(key);
                    } else {
                        ToastUtil.toast(mActivity, "内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });

        // When the launching intent carries a "userId" extra, it is put in the search box and
        // searched at once. start() adds no extras, so this path only runs for other callers.
        String userId = getIntent().getStringExtra("userId");
        if (!TextUtils.isEmpty(userId)) {
            searchTv.setText(userId);
            post(userId);
        }
    }

    private boolean search() {
        String key = searchTv.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            post(key);
        } else {
            ToastUtil.toast(mActivity, "内容不能为空");
        }
        return true;
    }

    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<GroupInfoBeanV2, BaseViewHolder>(R.layout.layout_search_group_item) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, GroupInfoBeanV2 bean) {
                holder.setText(R.id.nameTextView, bean.group_name);
                // Shows the premium number when there is one, and otherwise the group id; for
                // example, premium_no "" with group_id "123" gives "ID 123".
                holder.setText(R.id.user_id, "ID "+(TextUtils.isEmpty(bean.premium_no)?bean.group_id : bean.premium_no));
                UserAndGroupHeadView mIvHead = (UserAndGroupHeadView) holder.getView(R.id.iv_user_head);
                // With no avatar, the head view draws the group name as text instead of loading an
                // image.
                if (TextUtils.isEmpty(bean.group_avatar)) {
                    mIvHead.setOneText(bean.group_name);
                } else {
                    //带 http的群头像获取
                    if (bean.group_avatar != null && bean.group_avatar.contains("http")) {
                        mIvHead.setOneImageUrl(bean.group_avatar);
                    } else {
                        // An avatar value without "http" is treated as a relative path and
                        // appended to the OSS base URL stored in preferences.
                        mIvHead.setOneImageUrl(AppPreferences.getOssurl(getContext()) + bean.group_avatar);
                    }
                }
                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                TextView nameText = holder.getView(R.id.nameTextView);
                // A vip_expired_flag of "1" makes the row render as level "0"; otherwise the
                // group's own vip value is passed on.
                UserGroupInfoManager.setGroupVip(nameText, ivVip, "1".equals(bean.vip_expired_flag) ? "0" : bean.vip);

                TextView tvJoin = holder.getView(R.id.tv_join);
                GroupRole groupRole = UserGroupInfoManager.getGroupRole(bean);
                // The join button appears only when getGroupRole returns GroupRole.NOT for this
                // group; for any other role it is removed from the layout.
                if(groupRole == GroupRole.NOT){
                    tvJoin.setVisibility(View.VISIBLE);
                }else{
                    tvJoin.setVisibility(View.GONE);
                }
                // The listener is set again on every bind, so a recycled holder always applies to
                // the group that is bound to it now.
                tvJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup(bean, bean.group_id);
                    }
                });
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);
        // Adds an 80dp blank footer as bottom spacing; the hasFooterLayout check keeps a second
        // call from adding another one.
        if (!mAdapter.hasFooterLayout()) {
            TextView textView = new TextView(getContext());
            textView.setHeight(DensityUtils.dip2px(mActivity, 80));
            mAdapter.addFooterView(textView);
        }

        // 设置item点击事件
        mAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // The click position indexes the adapter's data, so this opens the detail page for the
            // tapped group's id.
            GroupInfoBeanV2 item = mAdapter.getItem(i);
            GroupInfoActivity.start(mActivity, item.group_id);
        });
    }


    /**
     * Applies to join the group targetId, then sends an apply message to every manager of
     * mGroupInfo so they can act on it.
     */
    private void addGroup(GroupInfoBeanV2 mGroupInfo, final String targetId) {
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", targetId);
        HttpUtil.post("group", "applyGroup", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String s, BaseBean data) {
                ToastUtil.toast(mActivity, "已申请，等待群主/管理员 同意!");
                //申请入群后发消息通知群主/管理员
                List<String> groupManagerList = UserGroupInfoManager.getGroupManagerList(mGroupInfo);
                UserGroupInfoManager.getGroupMemberRealId(targetId, groupManagerList, new UserGroupInfoManager.UserIdCallback() {
                    @Override
                    public void getUserIds(List<String> userIds) {
                        // A null id list from the resolver sends no messages.
                        if (userIds != null) {
                            for (int i = 0; i < userIds.size(); i++) {
                                IMChatManager.sendMessage(IMChatManager.createApplyGroupMessage(userIds.get(i), targetId), false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int i, String s) {

            }
        });

    }


    private void post(String key) {
        loadGroupById(key);
    }

    /**
     * The response's group replaces whatever was listed before; the list is cleared in place
     * first, so only the latest result is shown. no_data is hidden when the list is non-empty.
     */
    final void loadGroupById(String groupId) {
        GroupUtil.requestGroupInfo(mActivity, groupId, new HttpUtil.Responses<GroupInfoBeanV2>() {
            @Override
            public void onResponse(String s, GroupInfoBeanV2 groupInfoBeanV2) {
                mAdapter.getData().clear();
                mAdapter.addData(groupInfoBeanV2);
                if (mAdapter.getData().size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                    ToastUtil.toast(mActivity, "搜索的群不存在");
                } else {
                    no_data.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int i, String s) {
                // On failure the adapter's data is replaced, which clears any earlier results.
                mAdapter.setNewInstance(null);
            }
        });
    }


    private void initView() {

        mStatusBar = findViewById(R.id.status_bar);
        no_data = findViewById(R.id.no_data);
        searchTv = findViewById(R.id.search_tv);
        recycler = findViewById(R.id.recycler);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 设置系统状态栏的高度
        ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
        // Sizes the placeholder view at the top to the system status bar height so the title sits
        // below it.
        layoutParams.height = StatusBarUtil.getStatusHeight(mActivity);
        // The search icon applies the same trim-and-empty check as the keyboard action.
        findViewById(R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = searchTv.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    post(key);
                } else {
                    ToastUtil.toast(mActivity, "内容不能为空");
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects a "qrcode_result" string in the form prefix:id and searches for the part after
        // the first colon; for example, "group:123" gives "123". A result with no colon, or a
        // missing string, throws inside the try, and the user sees the invalid-code toast instead.
        // The raw content is logged in either case.
        if (requestCode == SCAN_CODE) {
            if (data != null) {
                String qrcode_result = data.getStringExtra("qrcode_result");
                try {
                    // 处理二维码结果
                    String userId = qrcode_result.split(":")[1];
                    post(userId);
                } catch (Exception e) {
                    ToastUtil.toast(mActivity, "无效的二维码");
                }
                Log.e("------", "二维码内容：" + qrcode_result);
            }
        }

    }


}
