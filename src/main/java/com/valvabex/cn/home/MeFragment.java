/*
 * Shows the user's profile tab: it first fills the views from user JSON cached in UserPreferences,
 * then fetches fresh info from the "user"/"getUserInfo" endpoint. A non-null server response is
 * saved back to the cache, and a FriendActionEvent is posted. mUserBean holds the latest known
 * user and is read both by setUserInfo and by the click handlers for the wallet and the ID copy.
 * Update and common events trigger the fetch again without reading the cache. The same class opens
 * the account, order, wallet, VIP and settings screens, and it handles scan results that arrive
 * through onActivityResult.
 */
package com.valvabex.cn.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.im.bean.ConversationType;
import com.app.im.bean.event.FriendActionEvent;
import com.app.im.ui.contacts.FriendUserInfoActivity;
import com.app.im.ui.conversation.IMChatActivity;
import com.app.im.ui.group.GroupInfoActivity;
import com.app.im.util.IMChatManager;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.event.base.CommonEvent;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseFragment;
import com.tg.component.dialog.Common2Dialog;
import com.tg.component.glide.GlideUtils;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.AboutActivity;
import com.valvabex.cn.activitys.SettingActivity;
import com.valvabex.cn.activitys.SuggestionActivity;
import com.valvabex.cn.activitys.UserVIPActivity;
import com.valvabex.cn.activitys.user.MyCollectionActivity;
import com.valvabex.cn.activitys.user.MyInfoActivity;
import com.valvabex.cn.activitys.wallet.MyWalletActivity;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.event.UpdateUserInfoEvent;
import com.valvabex.cn.goods.AddressListActivity;
import com.valvabex.cn.order.OrderListActivity;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView myCollection;
    private TextView name, tag, tvNo, tvVip, setting, mySuggestion,orderAll, orderPayment, orderReceiving, orderAppraise, orderSales, tv1;
    private LinearLayout infoLayout;
    private ImageView avatar, customer;
    private RelativeLayout myInfoLayout;
    private TextView purse;
    private View view1, me_vip_layout_open, xufei_iv, vipLayout;
    private TextView vip_time_tv;
    /**
     * Request code that onActivityResult checks before treating the returned data as a scan
     * result.
     */
    private final int SCAN_CODE = 1001;
    /**
     * Latest user info, taken from the cache or from the server. It becomes null when the server
     * callback delivers a null bean.
     */
    private UserBean mUserBean;
    private boolean isShowAmount = true;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_me;
    }

    public MeFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before listeners are attached to them. initData(0) shows cached data
        // right away, before the server response arrives.
        initView();
        setOnClick();
        initData(0);
        onEvent();
    }

    private void onEvent() {
        subscribeEvent(UpdateUserInfoEvent.class, message -> {
            // Only TYPE_UPDATE_INFO triggers a reload. Passing 1 skips the cache and goes straight
            // to the server.
            if (message.getType() == UpdateUserInfoEvent.TYPE_UPDATE_INFO) {
                initData(1);
            }
        });
        subscribeEvent(CommonEvent.class, event -> {
            // Any CommonEvent whose mType is below 4, including negative values, reloads from the
            // server. All other types are ignored.
            if (event.mType < 4) {
                initData(1);
            }
        });
    }

    private void setOnClick() {
        myInfoLayout.setOnClickListener(view -> startActivity(new Intent(mActivity, MyInfoActivity.class)));
        purse.setOnClickListener(view -> {
            Intent intent = new Intent(mActivity, MyWalletActivity.class);
            // The wallet screen gets the "amount" extra only when user info is loaded; otherwise
            // it opens without the extra.
            if (mUserBean != null) {
                String amount = mUserBean.getAmount();
                intent.putExtra("amount", amount);
            }
            startActivity(intent);
        });
        customer.setOnClickListener(view -> {
            // When getMyVIP returns 0, a confirm dialog is shown whose OK button opens the VIP
            // screen. Any other value opens a friend chat with AppConfig.CUSTOMER_ID.
            if (IMChatManager.getMyVIP() == 0) {
                Common2Dialog common2Dialog = new Common2Dialog(mActivity);
                common2Dialog.show();
                common2Dialog.setTitle("提示");
                common2Dialog.setMessage("不是VIP不能联系客服，确定去升级VIP？");
                common2Dialog.setCancelClickListener("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                common2Dialog.setOkClickListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity, UserVIPActivity.class));
                    }
                });
            } else {
                IMChatActivity.startActivity(mActivity, AppConfig.CUSTOMER_ID, ConversationType.Friend);
            }

        });
        myCollection.setOnClickListener(view -> startActivity(new Intent(mActivity, MyCollectionActivity.class)));
        setting.setOnClickListener(view -> startActivity(new Intent(mActivity, SettingActivity.class)));
        mySuggestion.setOnClickListener(view -> {
            SuggestionActivity.start(mActivity, 0);
        });
        findViewById(R.id.address_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddressListActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_version).setOnClickListener(view -> startActivity(new Intent(mActivity, AboutActivity.class)));

        orderAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each order button opens the order list with its own index, 0 through 4, in the
                // order all, payment, receiving, appraise, sales.
                OrderListActivity.start(mActivity, 0);
            }
        });
        orderPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.start(mActivity, 1);
            }
        });
        orderReceiving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.start(mActivity, 2);
            }
        });
        orderAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.start(mActivity, 3);
            }
        });
        orderSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.start(mActivity, 4);
            }
        });
        vipLayout.setOnClickListener(view -> startActivity(new Intent(mActivity, UserVIPActivity.class)));

    }

    private void initData(int sourceType) {
        // Only sourceType 0 reads the cache. Every call, whatever the value, ends with a server
        // request.
        if (sourceType == 0) {
            String json = UserPreferences.getUserInfo();
            // An empty or unparsable cached string leaves mUserBean as it was, and the views are
            // not filled.
            if (!TextUtils.isEmpty(json)) {
                UserBean userBean = com.tg.component.utils.GsonUtils.jsonToBean(json, UserBean.class);
                if (userBean != null) {
                    mUserBean = userBean;
                    setUserInfo();
                }
            }
        }
        requestUserData();
    }

    private void initView() {
        me_vip_layout_open = findViewById(R.id.me_vip_layout_open);
        vip_time_tv = findViewById(R.id.vip_time_tv);
        xufei_iv = findViewById(R.id.xufei_iv);
        view1 = findViewById(R.id.view1);
        infoLayout = findViewById(R.id.info_layout);
        customer = findViewById(R.id.customer);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        tag = findViewById(R.id.tag);
        tv1 = findViewById(R.id.tv1);
        orderAll = findViewById(R.id.order_all);
        orderPayment = findViewById(R.id.order_payment);
        orderReceiving = findViewById(R.id.order_receiving);
        orderAppraise = findViewById(R.id.order_appraise);
        orderSales = findViewById(R.id.order_sales);
        myCollection = findViewById(R.id.my_collection);
        setting = findViewById(R.id.setting);
        mySuggestion = findViewById(R.id.my_suggestion);
        myInfoLayout = findViewById(R.id.my_info_layout);
        purse = findViewById(R.id.purse);
        tvNo = findViewById(R.id.tv_no);
        tvVip = findViewById(R.id.tv_vip);
        vipLayout = findViewById(R.id.me_vip_layout);
        View mStatusBar = findViewById(R.id.status_bar);
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserBean != null) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies premium_no when it is non-empty and the user id otherwise, the same
                    // rule setUserInfo uses for the ID label. Before user info is loaded, the tap
                    // does nothing.
                    ClipData clipData = ClipData.newPlainText("label", !TextUtils.isEmpty(mUserBean.premium_no) ? mUserBean.premium_no : mUserBean.getId());
                    cmb.setPrimaryClip(clipData);
                    ToastUtil.toast(mActivity, "ID已复制");
                }
            }
        });
        me_vip_layout_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, UserVIPActivity.class));

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects a "qrcode_result" string of the form prefix:id, where the prefix picks a
        // friend-info or group-info screen and any other prefix does nothing. For
        // "userId22222:abc", split gives ["userId22222","abc"], and the friend screen opens with
        // "abc".
        if (requestCode == SCAN_CODE) {
            if (data != null) {
                String qrcode_result = data.getStringExtra("qrcode_result");
                LogUtils.e("-------", "我的页面二维码内容：" + qrcode_result);
                try {
                    // A null result, or one with no colon, throws on split or on split[1], and the
                    // catch shows the invalid-code toast. "userId22222:" also lands there, because
                    // split drops the trailing empty string and leaves a one-element array.
                    String[] split = qrcode_result.split(":");
                    String id = split[1];
                    if (!TextUtils.isEmpty(id) && split[0].equals("userId22222")) {
                        FriendUserInfoActivity.start(mActivity, id);
                    } else if (!TextUtils.isEmpty(id) && split[0].equals("groupId22222")) {
                        GroupInfoActivity.start(mActivity, id);
                    }
                } catch (Exception e) {
                    ToastUtil.toast(mActivity, "无效的二维码");
                }

            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void requestUserData() {
        // Sends an empty parameter map. A failure is ignored, so whatever was last shown stays on
        // screen.
        HttpUtil.post("user", "getUserInfo", new ArrayMap(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean bean) {
                // Assigned even when bean is null. setUserInfo then logs and returns, leaving the
                // views unchanged.
                mUserBean = bean;
                setUserInfo();
                if (bean != null) {
                    // Only a non-null bean is written back as JSON, so the next initData(0) starts
                    // from the newest data.
                    UserPreferences.setUserInfo(GsonUtils.toJson(bean));
                    com.tg.baselib.event.EventBus.getDefault().post(new FriendActionEvent("update_me_info"));
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void setUserInfo() {
        // The first guard covers missing user info. The second covers views or the activity not
        // being ready yet, for example a response arriving before initView or after detaching.
        if (mUserBean == null) {
            LogUtils.e(TAG, "====用户信息为空或其他为null");
            return;
        }
        if (name == null || mActivity == null) {
            LogUtils.e(TAG, "====用户信息为空或其他为null");
            return;
        }
        name.setText(mUserBean.getShowName());
        tvNo.setText("ID " + (!TextUtils.isEmpty(mUserBean.premium_no) ? mUserBean.premium_no : mUserBean.getId()));
        // The avatar URL is the OSS base string from AppPreferences followed by the avatar path
        // returned by the user bean.
        GlideUtils.loadHeadImage(mActivity, AppPreferences.getOssurl(getActivity()) + mUserBean.getAvatar(), avatar);
        //VIP
        if (Integer.valueOf(mUserBean.getVip()) > 0 && AppConfig.SHOW_USER_VIP) {
            // A user whose vip is above 0, with the VIP flag on, sees the membership block with
            // its expiry date, and the purchase entry is removed from layout.
            me_vip_layout_open.setVisibility(View.VISIBLE);
            vip_time_tv.setText("到期时间：" + mUserBean.vip_expired_date);
            vipLayout.setVisibility(View.GONE);
        } else {
            // Otherwise the purchase entry shows only when the flag is on; when it is off,
            // INVISIBLE still keeps its space in the layout. The membership block is removed.
            vipLayout.setVisibility(AppConfig.SHOW_USER_VIP ? View.VISIBLE : View.INVISIBLE);
            me_vip_layout_open.setVisibility(View.GONE);
        }
    }

}
