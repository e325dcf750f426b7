/*
 * Two lists share one item layout: a horizontal list of levels and a vertical list of the chosen
 * level's periods, each highlighting the item whose selectTag is 1. The stored profile gives the
 * VIP state first; then vipPackage fills the levels and picks the user's own level, which builds
 * the period list. The confirm button requires a chosen period and a payment password in the
 * profile, then opens PayFragment, whose password goes to vipTopUp. The profile is fetched again
 * on every resume and after each successful purchase.
 */
package com.valvabex.cn.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.dialog.PayFragment;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.user.UpdatePayPassActivity;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.bean.UserVIPBean;
import com.valvabex.cn.bean.UserVipTopUpPackageBean;
import com.valvabex.cn.event.UpdateUserInfoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员: the user's VIP state, the VIP levels of "vipPackage" and, for the chosen level, its
 * periods (month, quarter, year, continuous monthly). Buying one asks for the payment password
 * (PayFragment) and pays it from the wallet balance with "vipTopUp"; without a payment password
 * the user is sent to set one first.
 */
public class UserVIPActivity extends BaseActivity {

    /**
     * Parallel arrays: index i pairs a period key with its shown name, in the same order as the
     * amounts built in selectLevel.
     */
    private static final String[] PERIOD_KEYS = {"monthAmount", "quarterAmount", "yearsAmount", "continuousAmount"};
    private static final String[] PERIOD_NAMES = {"包月", "包季", "包年", "连续包月"};

    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvTip;
    private BaseQuickAdapter<UserVipTopUpPackageBean.DataDTO, BaseViewHolder> mLevelAdapter;
    private BaseQuickAdapter<UserVIPBean, BaseViewHolder> mPeriodAdapter;
    /**
     * Null until a profile is read from storage or from getUserInfo; post treats null as having no
     * payment password.
     */
    private UserBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vip);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("会员中心");
        mTvTitle = findViewById(R.id.tv_title);
        mTvTime = findViewById(R.id.tv_time);
        mTvTip = findViewById(R.id.tv_tip);
        Button btnOk = findViewById(R.id.btn_ok);
        initLevelList();
        initPeriodList();
        btnOk.setOnClickListener(v -> post());

        // Shows the stored state before the network answers. The levels are not loaded yet, so a
        // VIP user sees the generic name until vipPackage arrives.
        String json = UserPreferences.getUserInfo();
        if (!TextUtils.isEmpty(json)) {
            mUserBean = GsonUtils.jsonToBean(json, UserBean.class);
            showVipState();
        }
        requestPackage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from setting the payment password, the stored profile must know it.
        requestUserInfo(false);
    }

    private void initLevelList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mLevelAdapter = new BaseQuickAdapter<UserVipTopUpPackageBean.DataDTO, BaseViewHolder>(R.layout.item_vip_list) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, UserVipTopUpPackageBean.DataDTO item) {
                helper.setText(R.id.tv_name, item.name);
                helper.setText(R.id.tv_number, item.equity);
                // Levels always show their monthly price, marked per month.
                helper.setText(R.id.tv_money, "¥" + item.monthAmount);
                helper.setText(R.id.tv_money_tip, "/月");
                markSelected(helper, item.selectTag == 1);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mLevelAdapter);
        mLevelAdapter.setOnItemClickListener((adapter, view, position) -> selectLevel(position));
    }

    private void initPeriodList() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView2);
        mPeriodAdapter = new BaseQuickAdapter<UserVIPBean, BaseViewHolder>(R.layout.item_vip_list) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, UserVIPBean item) {
                helper.setText(R.id.tv_name, item.name);
                // The detail and suffix texts of the shared layout are blanked for periods.
                helper.setText(R.id.tv_number, "");
                helper.setText(R.id.tv_money, "¥" + item.amount);
                helper.setText(R.id.tv_money_tip, "");
                markSelected(helper, item.selectTag == 1);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mPeriodAdapter);
        mPeriodAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Single choice: every tag is cleared, the tapped one is set, and the whole list is
            // redrawn.
            for (UserVIPBean bean : mPeriodAdapter.getData()) {
                bean.selectTag = 0;
            }
            mPeriodAdapter.getData().get(position).selectTag = 1;
            mPeriodAdapter.notifyDataSetChanged();
        });
    }

    private void markSelected(BaseViewHolder helper, boolean selected) {
        helper.setVisible(R.id.iv_check, selected);
        helper.itemView.setBackgroundColor(selected ? Color.parseColor("#E4EFF3") : Color.TRANSPARENT);
    }

    /**
     * Marks the level and lists its periods; a period is chosen anew for each level.
     */
    private void selectLevel(int position) {
        List<UserVipTopUpPackageBean.DataDTO> levels = mLevelAdapter.getData();
        for (UserVipTopUpPackageBean.DataDTO level : levels) {
            level.selectTag = 0;
        }
        UserVipTopUpPackageBean.DataDTO level = levels.get(position);
        level.selectTag = 1;
        mLevelAdapter.notifyDataSetChanged();

        // Same order as PERIOD_KEYS and PERIOD_NAMES.
        String[] amounts = {level.monthAmount, level.quarterAmount, level.yearsAmount, level.continuousAmount};
        List<UserVIPBean> periods = new ArrayList<>();
        for (int i = 0; i < PERIOD_KEYS.length; i++) {
            // Periods without an amount are left out. Example: a level with only month and year
            // amounts gives two rows, named with 包月 and 包年 and keyed monthAmount and yearsAmount.
            if (!TextUtils.isEmpty(amounts[i])) {
                periods.add(new UserVIPBean(level.name + "·" + PERIOD_NAMES[i], amounts[i], level.id, PERIOD_KEYS[i], level.equity));
            }
        }
        mPeriodAdapter.setNewInstance(periods);
        mTvTip.setText(level.name + "：" + level.equity);
    }

    private void showVipState() {
        if (mUserBean == null) {
            return;
        }
        // getVip holds the level id as a number; the loaded level with the matching id supplies
        // the name.
        if (mUserBean.getVip() > 0) {
            String name = "会员";
            for (UserVipTopUpPackageBean.DataDTO level : mLevelAdapter.getData()) {
                // Compared as strings, so a vip of 2 matches a level whose id is "2".
                if (level.id != null && level.id.equals(String.valueOf(mUserBean.getVip()))) {
                    name = level.name;
                }
            }
            mTvTitle.setText("已开通" + name);
            mTvTime.setText("到期时间：" + mUserBean.vip_expired_date);
        } else {
            mTvTitle.setText("未开通会员");
            mTvTime.setText("");
        }
    }

    private void requestPackage() {
        HttpUtil.post("user", "vipPackage", new HashMap<>(), UserVipTopUpPackageBean.class, new HttpUtil.Responses<UserVipTopUpPackageBean>() {
            @Override
            public void onResponse(String resultData, UserVipTopUpPackageBean bean) {
                // An empty answer changes nothing, so the lists stay empty and post asks the user
                // to choose.
                if (bean == null || bean.data == null || bean.data.isEmpty()) {
                    return;
                }
                mLevelAdapter.setNewInstance(bean.data);
                // The user's own level comes first in the choice; without one, the first level.
                int position = 0;
                // There is no break, so with duplicate ids the last match wins. With no profile or
                // no match, the first level stays chosen.
                for (int i = 0; i < bean.data.size(); i++) {
                    if (mUserBean != null && bean.data.get(i).id != null
                            && bean.data.get(i).id.equals(String.valueOf(mUserBean.getVip()))) {
                        position = i;
                    }
                }
                selectLevel(position);
                // Run again now that the level names are known.
                showVipState();
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void post() {
        UserVIPBean select = null;
        for (UserVIPBean bean : mPeriodAdapter.getData()) {
            if (bean.selectTag == 1) {
                select = bean;
                break;
            }
        }
        if (select == null) {
            ToastUtil.toast(mActivity, "请选择充值套餐");
            return;
        }
        // Only a stored "Y" counts as set. After the user sets a password and returns, onResume
        // refreshes the profile so the next tap passes.
        if (mUserBean == null || !"Y".equals(mUserBean.getIs_payment_password())) {
            ToastUtil.toast(mActivity, "请先设置支付密码");
            startActivity(new Intent(mActivity, UpdatePayPassActivity.class));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(PayFragment.EXTRA_CONTENT, "¥ " + select.amount);
        PayFragment fragment = new PayFragment();
        fragment.setArguments(bundle);
        final UserVIPBean finalSelect = select;
        // The callback receives the entered password, which goes unchanged into the request.
        fragment.setPaySuccessCallBack(result -> topUp(finalSelect, result));
        fragment.show(getSupportFragmentManager(), "Pay");
    }

    private void topUp(UserVIPBean bean, String paymentPassword) {
        Map<String, Object> map = new HashMap<>();
        map.put("vip", bean.id);
        map.put("package", bean.packages);
        map.put("payment_password", paymentPassword);
        showWaitingProgress();
        HttpUtil.post("user", "vipTopUp", map, Object.class, new HttpUtil.Responses<Object>() {
            @Override
            public void onResponse(String resultData, Object o) {
                dismissProgress();
                ToastUtil.toast(mActivity, "开通成功");
                // true makes the refresh notify other screens and then close this one.
                requestUserInfo(true);
            }

            @Override
            public void onFail(int code, String message) {
                // A failure only hides the progress, so the screen stays open for another try.
                dismissProgress();
            }
        });
    }

    /**
     * Refreshes the stored profile, which the VIP checks of the app read. After a purchase the
     * other screens are told and this one closes.
     */
    private void requestUserInfo(boolean afterTopUp) {
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                if (userBean != null) {
                    mUserBean = userBean;
                    // Stored as JSON, the same form onCreate reads back.
                    UserPreferences.setUserInfo(GsonUtils.toJson(userBean));
                    showVipState();
                }
                if (afterTopUp) {
                    // Posted only after a purchase, so other screens reload the user's info.
                    EventBus.getDefault().post(new UpdateUserInfoEvent(UpdateUserInfoEvent.TYPE_UPDATE_INFO, 0));
                    finish();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // After a purchase the screen closes even if the refresh fails; the refresh run on
                // resume fails quietly.
                if (afterTopUp) {
                    finish();
                }
            }
        });
    }
}
