/*
 * Loads one user's profile from the server and fills five text fields with it: gender, star sign
 * derived from the birthday, education, id and a formatted time. The user id comes from the
 * fragment arguments, and the request starts right after the views are looked up.
 */
package com.valvabex.cn.fragment.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tg.baselib.utils.timeutil.DateTimeUtils;
import com.tg.component.base.BaseFragment;
import com.tg.component.utils.HttpUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.utils.StarSignUtil;

import java.util.HashMap;
import java.util.Map;

public class OthersInfoFragment extends BaseFragment {

    private String user_id;
    private TextView sex;
    private TextView starSign;
    private TextView educational;
    private TextView id;
    private TextView time;

    /**
     * user_id is kept in the fragment arguments so it survives recreation.
     */
    public static Fragment newInstance(String user_id) {
        OthersInfoFragment fragment = new OthersInfoFragment();
        fragment.user_id = user_id;
        Bundle args = new Bundle();
        args.putString("user_id", user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.others_info_fragment_tiem;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            user_id = getArguments().getString("user_id");
        }
        // initView must run first, because the response handler writes into the views it looks up.
        initView();
        getUserInfo();
    }

    private void initView() {
        sex = (TextView) findViewById(R.id.sex);
        starSign = (TextView) findViewById(R.id.star_sign);
        educational = (TextView) findViewById(R.id.educational);
        id = (TextView) findViewById(R.id.id);
        time = (TextView) findViewById(R.id.time);
    }

    private void getUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", user_id);
        HttpUtil.post("user", "getUserInfo", map, UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                // Gender "2" maps to the female label, and every other non-null value maps to the
                // male label.
                sex.setText(userBean.getSex().equals("2") ? "女" : "男");
                // An empty or null birthday shows the not-set label instead of calling
                // StarSignUtil.
                if (TextUtils.isEmpty(userBean.getBirthday())) {
                    starSign.setText("未设置");
                } else {
                    starSign.setText(StarSignUtil.getStarSign(userBean.getBirthday()));
                }
                educational.setText(userBean.getEducational());
                id.setText(userBean.getId());
                time.setText(DateTimeUtils.formatDate(userBean.getTime()));
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }
}
