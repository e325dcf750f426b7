/*
 * Search result tab: a pull-to-refresh list that renders MemberGroupBean items with
 * MemberGroupAdapter. Its refresh and its load-more both end at once in the empty state, and no
 * request is made.
 */
package com.valvabex.cn.fragment.search;

import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.ptr.pulltorefresh.PullToRefreshRecyclerFragment;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.valvabex.cn.fragment.memberGroup.adapter.MemberGroupAdapter;
import com.valvabex.cn.fragment.memberGroup.bean.MemberGroupBean;

import java.util.ArrayList;

/**
 * 搜索结果列表
 */

public class AllSearchFragment extends PullToRefreshRecyclerFragment<MemberGroupBean, MemberGroupAdapter.MemberGroupHolder> {

    private static final String TAG = "MemberGroupFragment";

    /**
     * 构建 RecyclerViewAdapter
     */
    @Override
    protected BaseRecyclerAdapter<MemberGroupBean, MemberGroupAdapter.MemberGroupHolder> createRecyclerAdapter() {
        return new MemberGroupAdapter(getContext());
    }

    @Override
    protected void recyclerRefresh(int pageSize) {
        // A refresh is treated as loading the first page, with no page key and index 0.
        recyclerLoadMore(null, 0, pageSize);
    }

    @Override
    protected void recyclerLoadMore(String pageKey, int pageIndex, int pageSize) {

        // Ignores the paging arguments. It shows the empty view, marks that there is no more data,
        // and ends the load-more animation so the footer does not keep spinning.
        showEmpty();
        getSmartRefresh().finishRefreshWithNoMoreData();
        getSmartRefresh().finishLoadMore();
    }

    private PageListDtoStatic<MemberGroupBean> getListDto(ArrayList<MemberGroupBean> friendList) {
        PageListDtoStatic<MemberGroupBean> listDto = new PageListDtoStatic<>();
        listDto.pageKey = null;
        listDto.isLastPage = true;
        listDto.dataList = friendList;
        return listDto;
    }
}
