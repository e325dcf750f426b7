/*
 * Lists the accounts saved on the device and lets the user switch to one or remove one. onCreate
 * binds the views, builds the adapter, then loads the current profile and the saved list into it.
 * Tapping another account saves it, clears the session, stores that account's token and phone, and
 * logs out the websocket. A Handler then polls until the connection reports closed, and after that
 * the user info is fetched and saved, a SwitchAccountEvent is posted, all activities are finished
 * and MainActivity is started. If the fetch fails or returns no data, a LoginOutEvent is posted
 * instead.
 */
package com.valvabex.cn.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.app.im.bean.UserInfoBean;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.LoginOutEvent;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.baselib.log.network.websocket.JWebSocketClientService;
import com.tg.commonlibrary.SessionHelper;
import com.tg.commonlibrary.bean.SPLoginUserBean;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.utils.ActivityExitManager;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.event.SwitchAccountEvent;
import com.valvabex.cn.views.MaxHeightRecyclerView;

import java.util.List;

public class SwitchAccountActivity extends BaseActivity {
    private MaxHeightRecyclerView recyclerView;
    private View addAccounts;
    private BaseQuickAdapter<SPLoginUserBean, BaseViewHolder> adapter;
    /**
     * Parsed from the stored JSON in getData. It marks the current row and makes a tap on that row
     * only close the screen; every use first checks it for null.
     */
    private UserInfoBean mCurrentUserInfo;
    private View mStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_switch_account);
        initView();
        setAdapter();
        getData();
        // Adding an account posts the same event as logging out, then closes this screen.
        addAccounts.setOnClickListener(v -> {
            EventBus.getDefault().post(new LoginOutEvent());
            finish();
        });
        // Caps the list at 350dp, converted to pixels for the device density.
        recyclerView.setMaxHeight(DensityUtils.dip2px(mActivity, 350));

    }

    private void getData() {
        // This has to run after setAdapter, because it hands the saved list to
        // adapter.setNewInstance.
        mCurrentUserInfo = GsonUtil.stringToBean(UserPreferences.getUserInfo(), UserInfoBean.class);
        List<SPLoginUserBean> list = UserPreferences.getLoginUserInfo(getContext());
        adapter.setNewInstance(list);
    }

    /**
     * The edit button toggles this flag. When it is true, non-current rows show a delete icon and
     * row taps are ignored.
     */
    private boolean isEditState = false;

    private void setAdapter() {
        adapter = new BaseQuickAdapter<SPLoginUserBean, com.chad.library.adapter.base.viewholder.BaseViewHolder>(R.layout.layout_switch_item) {
            @Override
            protected void convert(com.chad.library.adapter.base.viewholder.BaseViewHolder holder, SPLoginUserBean bean) {

                UserAndGroupHeadView ivHead = (UserAndGroupHeadView) holder.findView(R.id.iv_avatar);
                TextView tvUserId = (TextView) holder.findView(R.id.tv_user_id);
                TextView tvName = (TextView) holder.findView(R.id.mobile);
                ImageView ivCircle = (ImageView) holder.findView(R.id.iv_circle);
                TextView tvCurrent = (TextView) holder.findView(R.id.tv_current);
                ImageView ivDelete = (ImageView) holder.findView(R.id.iv_delete);
                // The row whose userId matches the current profile gets the marker and the current
                // label and never a delete icon. Its avatar and username are refreshed from the
                // profile and written back to the saved list each time the row is bound.
                if (mCurrentUserInfo != null && mCurrentUserInfo.getUserId().equals(bean.userId)) {
                    ivCircle.setVisibility(View.VISIBLE);
                    tvCurrent.setVisibility(View.VISIBLE);
                    ivDelete.setVisibility(View.GONE);
                    bean.avatar = mCurrentUserInfo.avatar;
                    bean.username = mCurrentUserInfo.getUserName();
                    // 更新缓存中的用户名和头像
                    UserPreferences.addLoginUserInfoList(mActivity, bean);

                } else {

                    // Other rows show the delete icon only in edit state. INVISIBLE keeps the
                    // space for the marker and label, so all rows keep the same layout.
                    if (isEditState) {
                        ivDelete.setVisibility(View.VISIBLE);
                    } else {
                        ivDelete.setVisibility(View.GONE);
                    }
                    ivCircle.setVisibility(View.INVISIBLE);
                    tvCurrent.setVisibility(View.INVISIBLE);
                }

                // An avatar containing "http" is used as is. Any other value is treated as a path
                // and prefixed with the stored OSS base URL.
                if (bean.avatar != null && bean.avatar.contains("http")) {
                    ivHead.setOneImageUrl(bean.avatar);
                } else {

                    ivHead.setOneImageUrl(AppPreferences.getOssurl(getContext()) + bean.avatar);
                }
                // The name falls back to the mobile number when the username is empty. The ID line
                // shows premium_no when it is present, otherwise userId.
                tvName.setText(!TextUtils.isEmpty(bean.username) ? bean.username : bean.mobile);
                tvUserId.setText(TextUtils.isEmpty(bean.premium_no)?bean.userId:bean.premium_no);

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(bean);
                    }
                });
            }


        };
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                if (isEditState) {
                    // 编辑状态下不响应切换
                } else {
                    // getItemOrNull returns null for a position outside the current list, and the
                    // null check skips it.
                    SPLoginUserBean item = (SPLoginUserBean) baseQuickAdapter.getItemOrNull(position);
                    if (item != null) {
                        // Tapping the current account just closes the screen. Tapping another
                        // account saves it again and then starts the switch.
                        if (mCurrentUserInfo != null && mCurrentUserInfo.getUserId().equals(item.userId)) {
                            finish();
                        } else {
                            UserPreferences.addLoginUserInfoList(mActivity, item);
                            switchAccount(item);
                        }
                    }
                }

            }
        });
    }

    private void delete(SPLoginUserBean bean) {

        // Deletion happens only after confirmation. It removes the account both from the adapter
        // and from the saved list, and edit state stays on.
        Common2Dialog common2Dialog = new Common2Dialog(mActivity);
        common2Dialog.setTitle("提示");
        common2Dialog.setMessage("确定要删除该账号吗？");
        common2Dialog.setOkClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从适配器中删除数据
                adapter.remove(bean);
                // 刷新适配器
                adapter.notifyDataSetChanged();
                // 从本地缓存删除数据
                UserPreferences.removeLoginUserInfo(mActivity, bean);
            }
        });
        common2Dialog.setCancelClickListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        common2Dialog.show();

    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler);
        addAccounts = findViewById(R.id.addAccounts);
        mStatusBar = findViewById(R.id.status_bar);
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag rebinds every row, so the delete icons appear or disappear
                // together.
                isEditState = !isEditState;
                adapter.notifyDataSetChanged();
            }
        });
    }

    //切换账户
    private void switchAccount(SPLoginUserBean item) {
        if (item != null) {
            showProgress("切换中...", false);
            // The old session is cleared before the new token and phone are stored, and then the
            // websocket logout starts. The first check for a closed connection runs 2000 ms later.
            SessionHelper.cleanSession(mActivity);
            UserPreferences.setLoginToken(item.token);
            AppPreferences.setLoginphone(mActivity, item.mobile);
            JWebSocketClientService.logout();
            handler.sendEmptyMessageDelayed(1, 2000);
        }

    }


    // 等待长连接关闭后再拉取新账号的用户信息
    private Handler handler = new Handler() {
        // Each message checks whether the websocket is closed. If it is, the user info is
        // requested; if not, message 1 is posted again after 1000 ms. For example, a connection
        // that closes by the third check leads to the request about 4000 ms after the switch.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean isClosed = JWebSocketClientService.isClosed();
            LogUtils.i(TAG, "===是否已经关闭：" + isClosed);
            if (isClosed) {
                request();
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        }
    };

    private void request() {
        // Sent with an empty parameter map, and the response is parsed into UserBean.
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String code, UserBean data) {
                // Stops the polling and hides the progress dialog before the result is handled.
                dismiss();
                if (data != null) {
                    // Stores the id, the external id and the full profile as JSON. The phone is
                    // overwritten only when the response has one; otherwise the mobile number set
                    // in switchAccount stays.
                    UserPreferences.setUserId(data.getId());
                    UserPreferences.setExternalId(data.external_id);
                    UserPreferences.setUserInfo(GsonUtils.toJson(data));
                    if (!TextUtils.isEmpty(data.getPhone()))
                        AppPreferences.setLoginphone(mActivity, data.getPhone());
                    /**
                     * 获取自己的资料成功，发送切换账号事件
                     */
                    EventBus.getDefault().post(new SwitchAccountEvent());
                    /**
                     * 关闭所有的Activity
                     */
                    ActivityExitManager.getInstance().finishAllActivity();
                    /**
                     * 进入主页面
                     */
                    finish();
                    // Order here: the event is posted, then every activity is finished, then this
                    // one, and MainActivity is started last.
                    startActivity(new Intent(mActivity, MainActivity.class));

                } else {
                    // The old session was already cleared, so a missing profile falls back to the
                    // logout flow.
                    logout();
                }
            }

            @Override
            public void onFail(int resultCode, String resultMsg) {
                dismiss();
                logout();
            }
        });
    }

    private void dismiss() {
        if (handler != null) {
            // Removes any pending poll and drops the handler, so the polling loop cannot restart.
            // A later call then only hides the progress dialog.
            handler.removeMessages(1);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        dismissProgress();
    }

    private void logout() {

        // The sign-out itself is left to subscribers of LoginOutEvent.
        EventBus.getDefault().post(new LoginOutEvent());
    }
}
