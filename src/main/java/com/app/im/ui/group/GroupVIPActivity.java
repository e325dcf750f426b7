/*
 * Shows a group's VIP status and lets the user buy a top-up package for it. onCreate binds the
 * views, reads the group id, builds a horizontal snapping package list and a fixed rights grid,
 * then calls get(). get() fills the header from the VIP info and the local group record, and
 * chains requestPackage(). requestPackage() preselects the package matching the current VIP level
 * and fills the list. The button runs post(), which checks that a package is selected and a
 * payment password exists, asks for the password in a PayFragment, and sends it with postVip().
 */
package com.app.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.app.im.R;
import com.app.im.bean.GroupVIPRightBean;
import com.app.im.bean.GroupVipBean;
import com.app.im.bean.GroupVipTopUpPackageBean;
import com.app.im.bean.UserInfoBean;
import com.app.im.bean.event.UpdateGroup;
import com.tg.component.utils.LogUtils;
import com.app.im.widget.UserAndGroupHeadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tg.baselib.event.EventBus;
import com.tg.baselib.log.network.gson.GsonUtil;
import com.tg.commonlibrary.database.dbhelper.DBGroupHelper;
import com.tg.commonlibrary.database.entity.DBGroupInfo;
import com.tg.commonlibrary.preferences.AppPreferences;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.bean.BaseBean;
import com.tg.component.dialog.PayFragment;
import com.tg.component.dialog.PayPwdView;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.TitleLayout;

import java.util.HashMap;
import java.util.Map;
import com.tg.baselib.utils.ParseUtil;

/**
 * <pre>
 *     @explain  群聊会员
 * </pre>
 */

public class GroupVIPActivity extends BaseActivity {
    private TitleLayout mTitleLayout;
    private UserAndGroupHeadView mIvHead;
    private TextView mTvTitle;
    private TextView mTvTime;
    private TextView mTvTip;
    private RecyclerView mRecyclerView;
    private TextView mTvTip2;
    private RecyclerView mRightsRecyclerView;
    private Button mBtnOk;

    /**
     * Read from the "groupId" intent extra in onCreate and sent as group_id by get() and
     * postVip().
     */
    private String groupId;

    /**
     * Puts the id under the same "groupId" key that onCreate reads back.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupVIPActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusTextColor(false, mActivity);/*状态栏字体颜色*/
        setContentView(R.layout.activity_group_vip);

        // Must run before initRecyclerView and initRightsGrid, which use the RecyclerView fields
        // it assigns.
        initView();

        // Read before get() runs, since get() sends it as group_id.
        groupId = getIntent().getStringExtra("groupId");

        initRecyclerView();
        initRightsGrid();

        mBtnOk.setOnClickListener(view -> {
            post();
        });

        get();
    }

    /**
     * Takes the first package whose selectTag is 1; the click listener and requestPackage both
     * keep at most one tag at 1.
     */
    private void post(){
        //先确认是否选择充值套餐
        GroupVipTopUpPackageBean.DataDTO select = null;
        for (GroupVipTopUpPackageBean.DataDTO d : mAdapter.getData()) {
            if (d.selectTag == 1) {
                select = d;
                break;
            }
        }

        if (select == null) {
            ToastUtil.toast(mActivity, "请选择充值套餐");
            return;
        }

        // The payment-password flag comes from the user info JSON stored in UserPreferences,
        // parsed again on each tap.
        UserInfoBean userInfoBean = GsonUtil.stringToBean(UserPreferences.getUserInfo(), UserInfoBean.class);

        //检查是否设置支付密码
        if (userInfoBean.is_payment_password != null && userInfoBean.is_payment_password.equals("Y")) {
            //有设置支付密码
            Bundle bundle = new Bundle();
            // The pay dialog shows the chosen package's amount with a yuan sign, e.g. amount 30
            // shows "¥ 30".
            bundle.putString("extra_content", "¥ " + select.amount);
            PayFragment fragment = new PayFragment();
            fragment.setArguments(bundle);

            // Copied into an effectively final local so the anonymous callback can capture it.
            GroupVipTopUpPackageBean.DataDTO finalSelect = select;
            fragment.setPaySuccessCallBack(new PayPwdView.InputCallBack() {
                @Override
                public void onInputFinish(String result) {
                    // The server checks the password and refuses a wrong one with its message.
                    GroupVIPActivity.this.postVip(finalSelect, result);
                }
            });
            fragment.show(getSupportFragmentManager(), "Pay");
        } else {
            //跳转到设置支付密码
            ToastUtil.toast(mActivity, "请先设置支付密码");
            Intent intent = new Intent();
            // Opens the pay-password setup screen by its class name rather than by a class
            // reference.
            intent.setClassName(mActivity, "com.valvabex.cn.activitys.user.UpdatePayPassActivity");
            startActivity(intent);
        }
    }

    /**
     * Sends the group, the package's amount and id (as "vip"), a fixed "monthAmount" package type
     * and the entered password to the group/topUp endpoint.
     */
    private void postVip(GroupVipTopUpPackageBean.DataDTO data, String paymentPassword){
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("amount", data.amount);
        map.put("vip", data.id);
        map.put("package", "monthAmount");
        map.put("payment_password", paymentPassword);

        HttpUtil.post("group", "topUp", map, BaseBean.class, new HttpUtil.Responses<BaseBean>() {
            @Override
            public void onResponse(String resultData, BaseBean o) {
                ToastUtil.toast(mActivity, "升级成功");
                // Posts UpdateGroup so other screens can refresh the group, then closes this
                // screen.
                EventBus.getDefault().post(new UpdateGroup());
                GroupVIPActivity.this.finish();
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    /**
     * Set in get()'s response; requestPackage reads it to decide which package to preselect.
     */
    private GroupVipBean mGroupVipBean;

    private void get(){
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        HttpUtil.post("group", "getVipInfo", map, GroupVipBean.class, new HttpUtil.Responses<GroupVipBean>() {
            @Override
            public void onResponse(String resultData, GroupVipBean o) {

                // The package request is started on every response, even a null one, so the list
                // loads whether or not VIP info came back.
                requestPackage();

                mGroupVipBean = o;
                if (o != null) {
                    //头像 + vip图标
                    DBGroupInfo dbGroupInfo = DBGroupHelper.queryById(mActivity, groupId);
                    if (dbGroupInfo != null) {
                        if (!TextUtils.isEmpty(dbGroupInfo.getAvatar())) {
                            mIvHead.setOneImageUrl(AppPreferences.getOssurl(getContext()) + dbGroupInfo.getAvatar());
                            // The VIP badge goes on the image when the group has an avatar,
                            // otherwise on a text head built from the group name.
                            mIvHead.setOneImageVIP(ParseUtil.parseInt(o.vip));
                        } else {
                            mIvHead.setOneText(dbGroupInfo.getName());
                            mIvHead.setOneTextVIP(ParseUtil.parseInt(o.vip));
                        }
                    }

                    if (!TextUtils.isEmpty(o.vip_expired_date)) {
                        mTvTime.setText("有效期至：" + o.vip_expired_date);
                    } else {
                        // Cleared so a group with no expiry date shows no validity line.
                        mTvTime.setText("");
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {

            }
        });
    }

    private void requestPackage(){
        HttpUtil.post("group", "topUpPackage", new HashMap<>(), GroupVipTopUpPackageBean.class, new HttpUtil.Responses<GroupVipTopUpPackageBean>() {
            @Override
            public void onResponse(String resultData, GroupVipTopUpPackageBean o) {
                //选中当前会员等级对应的套餐
                int vipInt = 0;
                if (mGroupVipBean != null) {
                    vipInt = ParseUtil.parseInt(mGroupVipBean.vip);
                }
                if (o != null && o.data != null) {/*防止异常*/
                    for (int i = 0; i < o.data.size(); i++) {
                        GroupVipTopUpPackageBean.DataDTO data = o.data.get(i);
                        // Ids are compared as strings; level 4 also selects package "3". Example:
                        // vip "2" selects id "2", vip "4" selects id "3". Only the first match is
                        // tagged and its name fills the three text views.
                        if (data.id.equals("" + vipInt)
                                || (data.id.equals("3") && vipInt == 4)) {
                            data.selectTag = 1;

                            mTvTitle.setText("已开通" + data.name);
                            mTvTip.setText("您当前享受" + data.name + "权益");
                            mTvTip2.setText(data.name + data.equity);
                            break;
                        }
                    }

                    // Added after tagging so the first bind already shows the check mark on the
                    // preselected package.
                    mAdapter.addData(o.data);
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void initView() {
        mTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        mIvHead = (UserAndGroupHeadView) findViewById(R.id.iv_head);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mTvTip2 = (TextView) findViewById(R.id.tv_tip_2);
        mRightsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView2);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    private BaseQuickAdapter<GroupVipTopUpPackageBean.DataDTO, BaseViewHolder> mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private PagerSnapHelper pagerSnapHelper;
    private int mPageIndex = 0;
    /**
     * Sets up the package carousel: one horizontal row, snapped a page at a time, with
     * tap-to-select.
     */
    private void initRecyclerView(){
        mAdapter = new BaseQuickAdapter<GroupVipTopUpPackageBean.DataDTO, BaseViewHolder>(R.layout.item_vip_list) {
            @Override
            protected void convert(BaseViewHolder helper, GroupVipTopUpPackageBean.DataDTO item) {
                helper.findView(R.id.cl_root);
                TextView mTvName = helper.findView(R.id.tv_name);
                TextView mTvNumber = helper.findView(R.id.tv_number);
                TextView mTvMoneyTip = helper.findView(R.id.tv_money_tip);
                TextView mTvMoney = helper.findView(R.id.tv_money);

                mTvName.setText(item.name);
                mTvNumber.setText(item.equity);
                mTvMoney.setText("¥" + item.amount);

                //选中标记
                ImageView iv_check = helper.findView(R.id.iv_check);
                // The check mark follows selectTag, so changing tags needs a rebind to show.
                iv_check.setVisibility(item.selectTag == 1 ? View.VISIBLE : View.GONE);
            }
        };

        linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MyItemDecoration());

        // Snaps so one item settles in place after each fling, like a ViewPager.
        pagerSnapHelper = new PagerSnapHelper();//仿viewpager滚动
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The snap view is the item the helper would settle on; its adapter position is
                // kept in mPageIndex and logged when it changes.
                View view = pagerSnapHelper.findSnapView(linearLayoutManager);
                if (view != null) {
                    int position = linearLayoutManager.getPosition(view);
                    if (mPageIndex != position) {
                        mPageIndex = position;
                        LogUtils.i(TAG, "====当前是第  " + position + "  页");
                    }
                }
            }
        });

        // Aimed at the third item while the adapter may still be empty, since the packages arrive
        // later from requestPackage.
        mPageIndex = 2;
        linearLayoutManager.scrollToPosition(2);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                //选中标记
                for (GroupVipTopUpPackageBean.DataDTO data : mAdapter.getData()) {
                    data.selectTag = 0;
                }

                GroupVipTopUpPackageBean.DataDTO data = mAdapter.getData().get(position);
                data.selectTag = 1;

                // A full rebind is used because both the old and new check marks have to change.
                mAdapter.notifyDataSetChanged();

                // Scrolls the tapped package into place and shows its name and benefits in the
                // second tip.
                mRecyclerView.smoothScrollToPosition(position);

                mTvTip2.setText(data.name +  data.equity);
            }
        });
    }

    private BaseQuickAdapter<GroupVIPRightBean, BaseViewHolder> mRightsAdapter;
    /**
     * Fills a four-column grid with eight fixed rights, which gives two rows; it needs no server
     * data.
     */
    private void initRightsGrid(){
        mRightsAdapter = new BaseQuickAdapter<GroupVIPRightBean, BaseViewHolder>(R.layout.item_vip_list_2) {
            @Override
            protected void convert(BaseViewHolder helper, GroupVIPRightBean item) {
                ImageView iv_icon = helper.findView(R.id.iv_icon);
                TextView tv_name = helper.findView(R.id.tv_name);

                iv_icon.setImageResource(item.resId);
                tv_name.setText(item.name);
            }
        };

        mRightsRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mRightsRecyclerView.setAdapter(mRightsAdapter);

        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_1, "一对一\n视频通话"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_2, "群聊多人\n音视频通话"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_3, "多人\n会议模式"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_4, "消息\n加密存储"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_5, "消息\n传输加密"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_6, "消息存储\n国密/AES算法"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_7, "朋友圈\n发布/互动"));
        mRightsAdapter.addData(new GroupVIPRightBean(R.mipmap.ic_vip_quanyi_8, "更多特权\n增加中..."));
    }

    /**
     * Spaces the package cards: 15dp before the first, 10dp between cards and 15dp after the last.
     */
    class MyItemDecoration extends RecyclerView.ItemDecoration {
        public MyItemDecoration() {
        }

        //把图任意方向移动一段距离，注意和padding区别
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = parent.getAdapter().getItemCount();
            //得到当前item的itemPosition
            int itemPosition = parent.getChildAdapterPosition(view);
            // With three items: position 0 gets left 15dp, position 1 left 10dp, position 2 left
            // 10dp and right 15dp. With a single item the first branch wins, so it gets only the
            // 15dp left gap.
            if (itemPosition == 0) {
                outRect.left = DensityUtils.dip2px(mActivity, 15);
            }
            else if (itemPosition == count - 1) {//最后一个，设置右间距，左间距
                outRect.right = DensityUtils.dip2px(mActivity, 15);
                outRect.left = DensityUtils.dip2px(mActivity, 10);
            } else {
                // Also used when the view has no adapter position yet, since -1 matches neither
                // earlier case.
                outRect.left = DensityUtils.dip2px(mActivity, 10);
            }
        }
    }
}
