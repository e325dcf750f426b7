/*
 * Searches users by free text and lists every match, where tapping a row opens
 * FriendUserInfoActivity for that user. The keyboard search action, the search icon, the "userId"
 * extra set by start() and a scanned code result all call post. post sends a "user"/"search"
 * request, and its response refills the list that backs the adapter. Because start() always puts
 * the given content under "userId", opening the screen through it runs that search at once.
 */
package com.app.im.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.app.im.bean.SearchUserBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索 好友或用户
 */
public class SearchUserActivity extends BaseActivity {

    private final int SCAN_CODE = 1001;
    private View mStatusBar;
    View no_data;
    private EditText searchTv;
    private RecyclerView recycler;
    private TextView result_tv;
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    /**
     * Backing list handed to the adapter's constructor. The response handler changes it in place
     * and then notifies the adapter, and the item click reads the tapped user from it by position.
     */
    private List<UserInfoBean> list = new ArrayList<>();

    /**
     * The content is stored under "userId", which onCreate reads to fill the box and search
     * immediately.
     */
    public static void start(Context context, String content) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("userId", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        initView();
        setAdapter();

        searchTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // IME_NULL covers hardware Enter, and the event can be null for soft keyboard
                // actions; returning true consumes the action even when the input is blank.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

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

        String userId = getIntent().getStringExtra("userId");
        if (!TextUtils.isEmpty(userId)) {
            searchTv.setText(userId);
            post(userId);
        }
    }


    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_search_item, list) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, UserInfoBean userBean) {
                holder.setText(R.id.nameTextView, userBean.getShowUserName());
                // Shows the premium number when present and otherwise the user id, prefixed with
                // "ID ".
                holder.setText(R.id.user_id, "ID "+(TextUtils.isEmpty(userBean.premium_no)?userBean.getUserId() : userBean.premium_no ));
                UserAndGroupHeadView ivHead = (UserAndGroupHeadView) holder.getView(R.id.iv_user_head);
                // An avatar without "http" is treated as a relative path on the OSS base URL from
                // preferences, including when it is null.
                if (userBean.avatar != null && userBean.avatar.contains("http")) {
                    ivHead.setOneImageUrl(userBean.avatar);
                } else {
                    ivHead.setOneImageUrl(AppPreferences.getOssurl(mActivity) + userBean.avatar);
                }

                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                // The VIP icon needs both a positive vip level and the global SHOW_USER_VIP
                // switch. The red name colour below depends only on the vip level.
                if (userBean.vip > 0 && AppConfig.SHOW_USER_VIP) {
                    ivVip.setVisibility(View.VISIBLE);
                } else {
                    ivVip.setVisibility(View.GONE);
                }
                //用户名
                TextView userNameTV = holder.getView(R.id.nameTextView);//将加载出来的TextView存起来
                if (userBean.vip > 0) {
                    userNameTV.setTextColor(Color.RED);//用户名称显示红色
                } else {
                    userNameTV.setTextColor(Color.rgb(0, 7, 33));//默认颜色
                }
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);
        // Adds an 80dp blank footer as bottom spacing, once only. After this, a row click opens
        // the profile of list.get(i).
        if (!mAdapter.hasFooterLayout()) {
            TextView textView = new TextView(getContext());
            textView.setHeight(DensityUtils.dip2px(mActivity, 80));
            mAdapter.addFooterView(textView);
        }

        // 设置item点击事件
        mAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> FriendUserInfoActivity.start(mActivity, list.get(i).getUserId()));
    }


    /**
     * Sends the trimmed text as "content". On success the whole list is replaced by the returned
     * data, so results never pile up across searches.
     */
    private void post(String key) {
        Map<String, Object> data = new HashMap<>();
        data.put("content", key);
        HttpUtil.post("user", "search", data, SearchUserBean.class, new HttpUtil.Responses<SearchUserBean>() {
            @Override
            public void onResponse(String s, SearchUserBean userBean) {
                list.clear();
                list.addAll(userBean.data);
                // The list was changed in place, so the adapter has to be told to redraw all rows.
                mAdapter.notifyDataSetChanged();
                // An empty result shows the no-data view along with a toast, and any other result
                // hides that view.
                if (list.size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                    ToastUtil.toast(mActivity, "搜索的用户不存在");
                } else {
                    no_data.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int i, String s) {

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
        // Sizes the placeholder view at the top to the system status bar height.
        layoutParams.height = StatusBarUtil.getStatusHeight(mActivity);
        // The search icon uses the same trim-and-empty check as the keyboard action.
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
        // Takes the part of "qrcode_result" after the first colon as the search text; for example,
        // "user:42" gives "42". A missing colon or a missing string throws inside the try and
        // shows the invalid-code toast.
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
