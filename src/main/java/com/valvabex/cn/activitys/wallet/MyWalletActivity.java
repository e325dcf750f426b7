/*
 * Shows the wallet balance, a link to card management and a paged list of wallet records. The
 * balance first comes from the "amount" extra. After that it comes from getUserInfo on every
 * resume and every pull-to-refresh, which also stores the returned profile. requestRecords fetches
 * the page in mPageNumber: page 1 replaces the list, and later pages are appended. Load-more stays
 * off until a full page arrives. A refresh resets the page and reloads both balance and records,
 * while load-more fetches only the next page.
 */
package com.valvabex.cn.activitys.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tg.commonlibrary.preferences.UserPreferences;
import com.tg.component.base.BaseActivity;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.GsonUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.bean.UserBean;
import com.valvabex.cn.bean.WalletLogBean;
import com.valvabex.cn.bean.WalletRecordBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包: the balance ("amount" of the own profile; the "amount" extra shows until the profile
 * answers), the way to the bank cards, and the records of the balance, newest first, paged.
 */
public class MyWalletActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    /**
     * Serves both as the request size and as the end-of-list test: a page with fewer items than
     * this ends the paging.
     */
    private static final int PAGE_SIZE = 20;

    private TextView mTvAmount;
    private SmartRefreshLayout mRefreshLayout;
    private BaseQuickAdapter<WalletLogBean, BaseViewHolder> mAdapter;
    /**
     * The next page to fetch, starting at 1. It advances only after a full page, so a short page
     * is never skipped.
     */
    private int mPageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        titleLayout.setTitle("我的钱包");
        mTvAmount = findViewById(R.id.tv_amount);
        String amount = getIntent().getStringExtra("amount");
        // A missing or empty extra leaves the layout's default text until requestAmount answers.
        if (!TextUtils.isEmpty(amount)) {
            mTvAmount.setText(amount);
        }
        findViewById(R.id.tv_card_manage).setOnClickListener(v -> startActivity(new Intent(mActivity, CardManageActivity.class)));

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        // Kept off until a full first page shows there may be more, so an empty or short list
        // cannot trigger a load.
        mRefreshLayout.setEnableLoadMore(false);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new BaseQuickAdapter<WalletLogBean, BaseViewHolder>(R.layout.item_wallet_record) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, WalletLogBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_time, item.time);
                holder.setText(R.id.tv_amount, item.amount);
                ImageView ivImg = holder.getView(R.id.iv_img);
                // Rows are recycled, so a row without an image must clear the drawable, or it
                // would show a picture from an earlier row.
                if (!TextUtils.isEmpty(item.img)) {
                    GlideUtils.loadImage(mActivity, item.img, ivImg);
                } else {
                    ivImg.setImageDrawable(null);
                }
            }
        };
        recyclerView.setAdapter(mAdapter);
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        emptyView.setEmptyText("暂无记录");
        mAdapter.setEmptyView(emptyView);
        // Only the first page is requested here; the balance is left to onResume, which runs after
        // onCreate.
        requestRecords();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance may have changed elsewhere (an order paid, a VIP bought).
        requestAmount();
    }

    private void requestAmount() {
        HttpUtil.post("user", "getUserInfo", new ArrayMap<>(), UserBean.class, new HttpUtil.Responses<UserBean>() {
            @Override
            public void onResponse(String resultData, UserBean userBean) {
                // A null body keeps the balance text that was shown before.
                if (userBean != null) {
                    UserPreferences.setUserInfo(GsonUtils.toJson(userBean));
                    mTvAmount.setText(userBean.getAmount());
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void requestRecords() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNumber", mPageNumber);
        map.put("pageSize", PAGE_SIZE);
        HttpUtil.post("wallet", "records", map, WalletRecordBean.class, new HttpUtil.Responses<WalletRecordBean>() {
            @Override
            public void onResponse(String resultData, WalletRecordBean bean) {
                // Both finish calls run whatever the result, so the spinner of whichever gesture
                // started the request stops.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                // An empty body leaves the list, the page number and the load-more state
                // untouched.
                if (bean == null || bean.getData() == null) {
                    return;
                }
                // Replacing the list on page 1 is what drops old rows after a refresh.
                if (mPageNumber == 1) {
                    mAdapter.setNewInstance(bean.getData());
                } else {
                    mAdapter.addData(bean.getData());
                }
                // A full page may have a next one; a short page is the last.
                boolean more = bean.getData().size() >= PAGE_SIZE;
                mRefreshLayout.setEnableLoadMore(more);
                if (more) {
                    // For example, 20 items on page 1 moves mPageNumber to 2. Then 7 items on page
                    // 2 leave it at 2 and turn load-more off.
                    mPageNumber++;
                }
            }

            @Override
            public void onFail(int code, String message) {
                // mPageNumber is unchanged on failure, so the next load-more asks for the same
                // page again.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The page is reset before the request, so the response replaces the list instead of
        // appending to it.
        mPageNumber = 1;
        requestRecords();
        requestAmount();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        requestRecords();
    }
}
