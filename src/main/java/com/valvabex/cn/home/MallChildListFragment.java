/*
 * Drives one category's paged list. onViewCreated reads the category id, builds the grid and
 * requests page 1. Each answer fills or extends the adapter, then uses that page's size to switch
 * load-more and advance mPage. onLoadMore only repeats requestData, so mPage is the sole paging
 * state.
 */
package com.valvabex.cn.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tg.component.base.BaseFragment;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.HttpUtil;
import com.tg.component.views.CommonEmptyView;
import com.valvabex.cn.R;
import com.valvabex.cn.adapter.CommonGoodsListAdapter;
import com.valvabex.cn.bean.MallGoodsListBean;
import com.valvabex.cn.bean.MallHomeBean;
import com.valvabex.cn.utils.GridSpaceItemDecoration;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of MallFragment's pager: the goods of one category in two columns, paged by
 * "mallClassesList". A tap opens the goods detail (CommonGoodsListAdapter). Pull-to-refresh is
 * MallFragment's, which rebuilds the pages; here only load-more.
 */
public class MallChildListFragment extends BaseFragment implements OnLoadMoreListener {

    /**
     * Items per request, and also the threshold for deciding whether another page may exist.
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout mRefreshLayout;
    private CommonGoodsListAdapter mAdapter;
    private String mCategoryId;
    /**
     * The page the next request asks for.
     */
    private int mPage = 1;

    /**
     * The category id travels in the arguments Bundle, so it survives the system recreating the
     * fragment.
     */
    public static Fragment newInstance(String id, MallHomeBean bean) {
        MallChildListFragment fragment = new MallChildListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_refresh_recycler;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null when no arguments were set; the request then sends a null category_id.
        mCategoryId = getArguments() != null ? getArguments().getString("id") : null;
        mRefreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.smart_refresh_recycler);
        // Refresh stays off for good. Load-more stays off until a full page arrives, so an empty
        // or short category never shows the footer.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnLoadMoreListener(this);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(2, DensityUtils.dip2px(getContext(), 10)));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new CommonGoodsListAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.setEmptyView(new CommonEmptyView(mActivity));
        requestData();
    }

    private void requestData() {
        Map<String, Object> map = new HashMap<>();
        map.put("category_id", mCategoryId);
        map.put("page", mPage);
        map.put("size", PAGE_SIZE);
        HttpUtil.post("mall", "mallClassesList", map, MallGoodsListBean.class, new HttpUtil.Responses<MallGoodsListBean>() {
            @Override
            public void onResponse(String resultData, MallGoodsListBean bean) {
                // The answer can arrive after the view is gone, and touching the layout then would
                // act on a dead fragment.
                if (mRefreshLayout == null || checkIsDestroyed()) {
                    return;
                }
                // Ends the footer before any other check, so it stops even when the body turns out
                // empty.
                mRefreshLayout.finishLoadMore();
                // A null body leaves the list, mPage and the load-more state untouched.
                if (bean == null || bean.getData() == null) {
                    return;
                }
                // mPage still names the page just received here, because it only advances below.
                if (mPage == 1) {
                    mAdapter.setNewInstance(bean.getData());
                } else {
                    mAdapter.addData(bean.getData());
                }
                // A full page may have a next one; a short page is the last.
                boolean more = bean.getData().size() >= PAGE_SIZE;
                // With PAGE_SIZE 20, a page of 20 items keeps load-more on and moves mPage from 1
                // to 2. A page of 7 turns it off and leaves mPage alone.
                mRefreshLayout.setEnableLoadMore(more);
                if (more) {
                    mPage++;
                }
            }

            @Override
            public void onFail(int code, String message) {
                // mPage is unchanged on failure, so the next load-more retries the same page.
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Reached only after a full page has re-enabled load-more, so mPage already points at the
        // next page.
        requestData();
    }
}
