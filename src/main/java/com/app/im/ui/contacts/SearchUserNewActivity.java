/*
 * Lets the user search their own friends by typing, with matches shown as the text changes. The
 * friend list is kept in slist and filled from the local database on a pool thread and from a
 * network request; each load replaces slist as a whole, so the load that finishes last decides its
 * contents. Every edit of the search field calls post, which rebuilds resultList from slist. A
 * friend matches on name, remark, premium_no or user id, then on the full pinyin or the pinyin
 * initials of the name and remark. The adapter is bound to resultList, and tapping a row opens
 * that friend's detail screen.
 */
package com.app.im.ui.contacts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.FriendListBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.util.FriendUtil;
import com.app.im.util.IMChatManager;
import com.tg.component.utils.LogUtils;
import com.app.im.util.UserGroupInfoManager;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.promeg.pinyinhelper.Pinyin;
import com.tg.commonlibrary.AppConfig;
import com.tg.commonlibrary.database.dbhelper.DBUserHelper;
import com.tg.commonlibrary.database.entity.DBUser;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchUserNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before setAdapter, which uses recycler, and setAdapter before the
        // watcher is added, because post calls mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_new);
        initView();
        initData();
        setAdapter();
        //实时监听搜索信息
        searchTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including deleting the last character, where post clears the
                // results instead of searching.
                post(s.toString());
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The database read is asynchronous, so the network request starts at once; the two race
        // to overwrite slist.
        getFriendListByDB();
        requestFriendList();
    }

    /**
     * 获取本地好友列表
     */
    private void getFriendListByDB() {
        IMChatManager.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the activity reference is gone by the time the pool thread
                // runs.
                if (mActivity == null) {
                    return;
                }

                List<DBUser> dbFriendList = DBUserHelper.queryFriendList(mActivity);
                if (dbFriendList != null) {
                    LogUtils.i("====我的好友列表db", "  " + dbFriendList.size());
                    List<UserInfoBean> datas = new ArrayList<>();
                    for (DBUser dbUser : dbFriendList) {
                        UserInfoBean userInfoBean = UserGroupInfoManager.formatUserInfoBean(dbUser);
                        datas.add(userInfoBean);
                    }
                    slist.clear();
                    slist.addAll(datas);
                    // An empty database result triggers a second network request; a null result
                    // leaves slist untouched.
                    if (slist.size() == 0) {
                        requestFriendList();
                    }

                }
            }
        });

    }

    /**
     * 请求好友列表
     */
    private void requestFriendList() {
        FriendUtil.requestFriendList(new HttpUtil.Responses<FriendListBean>() {
            @Override
            public void onResponse(String msg, FriendListBean o) {
                // A null response keeps the previous slist, and onFail ignores errors, so the
                // search runs on whatever was last loaded.
                if (o != null) {
                    slist.clear();
                    slist.addAll(o.data);

                }
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    private void setAdapter() {
        mAdapter = new BaseQuickAdapter<UserInfoBean, BaseViewHolder>(R.layout.layout_search_item, resultList) {
            @Override
            protected void convert(BaseViewHolder holder, UserInfoBean userBean) {
                holder.setText(R.id.nameTextView, userBean.getShowUserName());
                // Shows premium_no when it is non-empty and otherwise falls back to the user id.
                // For example, premium_no "" with user id "123" shows "ID 123".
                holder.setText(R.id.user_id, "ID " + (TextUtils.isEmpty(userBean.premium_no) ? userBean.getUserId() : userBean.premium_no));
                UserAndGroupHeadView ivHead = holder.getView(R.id.iv_user_head);
                // An avatar containing "http" is treated as a full URL; anything else is treated
                // as a relative path and prefixed with the stored OSS base URL.
                if (userBean.avatar!=null && userBean.avatar.contains("http")){
                    ivHead.setOneImageUrl(userBean.avatar);
                }else {
                    ivHead.setOneImageUrl(AppPreferences.getOssurl(mActivity) + userBean.avatar);
                }

                ImageView ivVip = holder.getView(R.id.iv_vip_icon);
                // The VIP icon needs both vip > 0 and the global SHOW_USER_VIP flag, while the red
                // name colour below depends only on vip > 0.
                ivVip.setVisibility(userBean.vip > 0 && AppConfig.SHOW_USER_VIP ? View.VISIBLE : View.GONE);
                TextView nameTextView = holder.getView(R.id.nameTextView);
                if (userBean.vip > 0) {
                    nameTextView.setTextColor(Color.RED);
                } else {
                    nameTextView.setTextColor(0xFF000721);
                }

            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler.setAdapter(mAdapter);
        // Adds a blank 80dp footer once, so the last result can scroll clear of the screen bottom.
        if (!mAdapter.hasFooterLayout()) {
            TextView textView = new TextView(getContext());
            int h = DensityUtils.dip2px(mActivity, 80);
            textView.setHeight(h);
            mAdapter.addFooterView(textView);
        }
        //点击item 跳转到详情
        mAdapter.setOnItemClickListener((adapter, view, position) -> FriendUserInfoActivity.start(mActivity, resultList.get(position).getUserId()));
    }



    //搜索查找
    private void post(String key) {
        //先清空result
        resultList.clear();
        // An empty key only refreshes the now-empty list; it does not change no_data visibility or
        // show a toast.
        if (key.length() == 0) {
            //无数据时
            mAdapter.notifyDataSetChanged();
            return;
        } else {
            // The key is checked for Chinese characters only when a friend falls through the
            // direct checks. While none are found, the check is repeated for each such friend,
            // which is harmless because the normalisation is idempotent.
            boolean ischina = false;
            if (slist.size() > 0) {
                for (int i = 0; i < slist.size(); i++) {
                    UserInfoBean user = slist.get(i);
                    // 匹配用户名或备注
                    if (user.getUserName().contains(key) || user.getRemark().contains(key)) {
                        resultList.add(user);
                    } else {
                        //匹配premium_no
                        if (!TextUtils.isEmpty(user.premium_no) && user.premium_no.contains(key)){
                            resultList.add(user);
                        }else if (user.getUserId().contains(key)) { //匹配UserId
                            resultList.add(user);
                        }else {
                            if (!ischina) {
                                // Reassigns key itself, so every later friend in this loop also
                                // sees the normalised key.
                                key = key.replaceAll(" ", "").toLowerCase();
                                char[] key_char = key.toCharArray();
                                for (char c : key_char) {
                                    if (Pinyin.isChinese(c)) {
                                        ischina = true;
                                        break;
                                    }
                                }
                            }

                            // Pinyin matching is used only for keys without Chinese characters.
                            // For example, the name 张三 becomes "zhangsan" and matches the key
                            // "zhangsan" or "san".
                            if (ischina == false) {
                                if ((Pinyin.toPinyin(user.getUserName(), "")).toLowerCase().contains(key.toLowerCase()) || (Pinyin.toPinyin(user.getRemark(), "")).toLowerCase().contains(key.toLowerCase())) {
                                    resultList.add(user);
                                } else {
                                    // Builds initials from the Chinese characters only and skips
                                    // all others, so 张三 gives "zs" and matches the key "zs".
                                    String nick = "";
                                    String remark = "";
                                    for (char c : user.getUserName().toCharArray()) {
                                        if (Pinyin.isChinese(c)) {
                                            nick = nick + Pinyin.toPinyin(c).substring(0, 1);
                                        }
                                    }
                                    for (char c : user.getRemark().toCharArray()) {
                                        if (Pinyin.isChinese(c)) {
                                            remark = remark + Pinyin.toPinyin(c).substring(0, 1);
                                        }
                                    }
                                    if (nick.toLowerCase().contains(key.toLowerCase()) || remark.toLowerCase().contains(key.toLowerCase())) {
                                        resultList.add(user);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // The no_data view and the toast appear only for a non-empty key with no matches.
            if(resultList.size() == 0){
                no_data.setVisibility(View.VISIBLE);
                ToastUtil.toast(mActivity, "搜索的用户不存在");
            }else{
                no_data.setVisibility(View.GONE);
            }
            return;
        }
    }

    private EditText searchTv;
    private RecyclerView recycler;
    private BaseQuickAdapter<UserInfoBean, BaseViewHolder> mAdapter;
    View no_data;
    private final int SCAN_CODE = 1001;
    private TextView result_tv;
    private View mStatusBar;

    /**
     * Wires the views once from onCreate, and every other method depends on them.
     */
    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        no_data = findViewById(R.id.no_data);
        searchTv = findViewById(R.id.search_tv);
        recycler = findViewById(R.id.recycler);
        findViewById(R.id.title_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sizes the placeholder view to the system status bar height.
        ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusHeight(mActivity);
        findViewById(R.id.search_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the typing path, the button trims the key and rejects an empty one with a
                // toast.
                String key = searchTv.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    post(key);
                } else {
                    ToastUtil.toast(mActivity, "内容不能为空");
                }
            }
        });
    }

    /**
     * The full friend list that every search scans.
     */
    private List<UserInfoBean> slist = new ArrayList<>();
    /**
     * The same instance is handed to the adapter, so it must be changed in place, never
     * reassigned.
     */
    private List<UserInfoBean> resultList = new ArrayList<>();
}
