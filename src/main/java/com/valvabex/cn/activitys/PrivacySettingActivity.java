/*
 * Privacy settings screen where three switches are sent to the server: add-friend verification,
 * search by id and search by phone number. On open it first shows the user cached as JSON in
 * UserPreferences, then fetches the user from the server. It then redraws the switches, re-caches
 * the JSON and posts a FriendActionEvent. Tapping one of those switches sends only its own field
 * to user/setUserInfo. On success the user is fetched again so the switches reflect the server; on
 * failure the tapped box is toggled back.
 */
package com.valvabex.cn.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;

import com.app.im.bean.event.FriendActionEvent;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.LogUtils;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;

import java.util.Map;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends BaseActivity {

    private TitleLayout mTitleLayout;
    private CheckBox mCbSearchPhone;
    private CheckBox mCbQrCode;
    private CheckBox mCbGroup;
    private CheckBox mCbCard;
    private CheckBox mCbIdSearch;
    private CheckBox cb_yanzheng;
    private View mStatusBar;
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);
        initView();
        setOnClick();
        // 0 means first load: show the cached user, then fetch. Any other value skips the cache
        // and only fetches.
        initData(0);
    }

    private void setOnClick() {
        // A click listener fires only on taps, so the setChecked calls in setUserInfo do not send
        // requests.
        cb_yanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaveUserData("auto");
            }
        });
        mCbIdSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaveUserData("id");
            }
        });
        mCbSearchPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSaveUserData("phone");
            }
        });
        mCbQrCode.setOnCheckedChangeListener((view, checked) -> {
        });
        mCbGroup.setOnCheckedChangeListener((view, checked) -> {
        });
        mCbCard.setOnCheckedChangeListener((view, checked) -> {
        });
    }

    /**
     * @param string auto表示添加好友验证开启状态(互斥) id表示id搜索手机电话同上
     */
    public void requestSaveUserData(String string) {
        Map<String, Object> map = new ArrayMap<>();
        // Any other key leaves the map empty, and the request is still posted with no fields.
        switch (string) {
            case "auto":
                // The value is inverted: a checked box (verification on) sends 0 and an unchecked
                // box sends 1. This matches setUserInfo, which checks the box when friend_add_auto
                // is 0.
                map.put("friend_add_auto", cb_yanzheng.isChecked() ? 0 : 1);
                break;
            case "phone":
                map.put("friend_add_phone", mCbSearchPhone.isChecked() ? 1 : 0);
                break;
            case "id":
                map.put("friend_add_id", mCbIdSearch.isChecked() ? 1 : 0);
                break;
        }

        HttpUtil.post("user", "setUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                // Fetches the user again instead of using the response, so the switches show what
                // the server stored.
                initData(1);
            }

            @Override
            public void onFail(int code, String message) {
                // 保存失败时恢复勾选状态
                CheckBox box = "auto".equals(string) ? cb_yanzheng
                        : "phone".equals(string) ? mCbSearchPhone
                        : "id".equals(string) ? mCbIdSearch : null;
                // The tap already flipped the box once, so toggling restores it; each key maps
                // back to the box its value was read from.
                if (box != null) {
                    box.toggle();
                }
            }
        });
    }

    private void initData(int type) {
        if (type == 0) {
            String userInfo = UserPreferences.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                // If parsing returns null, mUserBean stays unset and the switches keep their
                // layout state until the server reply arrives.
                UserBean userBean = GsonUtils.jsonToBean(userInfo, UserBean.class);
                if (userBean != null) {
                    mUserBean = userBean;
                    setUserInfo();
                }
            }
        }
        requestUserData();

    }

    private void setUserInfo() {
        if (mUserBean != null) {
            mCbIdSearch.setChecked(1 == mUserBean.friend_add_id);//设置id搜索是否选中
            mCbSearchPhone.setChecked(1 == mUserBean.friend_add_phone);//设置手机号搜索是否选中
            cb_yanzheng.setChecked(mUserBean.friend_add_auto == 0);//设置好友添加自动验证是否选中
        } else {
            LogUtils.e(TAG, "====用户信息为空或其他为null");
        }
    }

    /**
     * 获取用户信息
     */
    private void requestUserData() {
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                // mUserBean is replaced even with null; in that case setUserInfo only logs, and
                // nothing is cached or posted.
                mUserBean = userBean;
                setUserInfo();
                if (userBean != null) {
                    //保存用户信息
                    UserPreferences.setUserInfo(GsonUtils.toJson(userBean));
                    //更新个人信息
                    EventBus.getDefault().post(new FriendActionEvent("update_me_info"));
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        mCbSearchPhone = (CheckBox) findViewById(R.id.cb_search_phone);
        mCbQrCode = (CheckBox) findViewById(R.id.cb_qr_code);
        mCbGroup = (CheckBox) findViewById(R.id.cb_group);
        mCbCard = (CheckBox) findViewById(R.id.cb_card);
        mCbIdSearch = (CheckBox) findViewById(R.id.cb_id_search);
        cb_yanzheng = (CheckBox) findViewById(R.id.cb_yanzheng);
        //状态栏高度
        mStatusBar = findViewById(R.id.status_bar);
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(mActivity);
        //点击事件
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
