/*
 * Shows a two-column grid of goods for one category, fetched page by page from the
 * "mall"/"mallClassesList" endpoint. onCreate sets up the views in initView, then initData reads
 * the category id and title from the launching Intent and fires the first request. mPage decides
 * how each response is applied: page 1 replaces the adapter's list and later pages append to it.
 * Pull-to-refresh resets mPage to 1 and requests again.
 */
package com.valvabex.cn.goods;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tg.component.base.BaseActivity;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.TitleLayout;
import com.valvabex.cn.R;
import com.valvabex.cn.adapter.CommonGoodsListAdapter;
import com.valvabex.cn.bean.MallGoodsListBean;
import com.valvabex.cn.utils.GridSpaceItemDecoration;

import java.util.HashMap;
import java.util.Map;

public class CategoryListActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private TitleLayout mTitleLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private CommonGoodsListAdapter mAdapter;

    private String mTitle;
    private String mId;

    /**
     * Page number sent with each request; the value 1 also tells onResponse to replace the list
     * rather than extend it.
     */
    private int mPage = 1;
    private int mPageSize = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        initView();
        initData();
    }

    private void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.smart_refresh_recycler);

        // Only pull-to-refresh is enabled, so while this stays false the layout offers no
        // load-more gesture.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The decoration gets the same span count of 2 as the GridLayoutManager below, with a 10dp
        // gap converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(2, DensityUtils.dip2px(getContext(), 10)));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new CommonGoodsListAdapter();
        recyclerView.setAdapter(mAdapter);
        CommonEmptyView emptyView = new CommonEmptyView(mActivity);
        mAdapter.setEmptyView(emptyView);
    }

    private void initData() {
       String title = getIntent().getStringExtra("title");
       mId = getIntent().getStringExtra("id");
       mTitleLayout.setTitle(title);
       requestData();
    }

    private void requestData() {
        Map<String,Object> map = new HashMap<>();
        map.put("category_id", mId);
        map.put("page", mPage);
        map.put("size", mPageSize);
        HttpUtil.post("mall", "mallClassesList", map, MallGoodsListBean.class, new HttpUtil.Responses<MallGoodsListBean>() {
            @Override
            public void onResponse(String resultData, MallGoodsListBean bean) {
                // Both callbacks stop the indicators first, so the spinner also ends when bean is
                // null or the request fails.
                finishRefresh();
                if (bean != null) {
                    // A refresh resets mPage to 1, so its response discards the old rows instead
                    // of duplicating them.
                    if (mPage == 1) {
                        mAdapter.setNewInstance(bean.getData());
                    } else {
                        mAdapter.addData(bean.getData());
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                finishRefresh();
            }
        });
    }

    private void finishRefresh() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mPage = 1;
        requestData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestData();
        refreshLayout.finishLoadMore();
    }
}
