/*
 * Shows the chat groups of one member as a pull-to-refresh list, loaded in a single request with
 * no paging. Refresh and load-more both go through recyclerLoadMore. It asks the contacts service
 * for the groups of the member id in the static MemberInfoFragment.mMemberId, wraps the reply as
 * one final page and passes it to the base class, while errors go to onLoadFailed.
 */
package com.valvabex.cn.fragment.memberGroup;

import com.tg.baselib.log.network.RetrofitClient;
import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.ptr.pulltorefresh.PullToRefreshRecyclerFragment;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.valvabex.cn.apiservice.ContactsService;
import com.valvabex.cn.fragment.MemberInfoFragment;
import com.valvabex.cn.fragment.memberGroup.adapter.MemberGroupAdapter;
import com.valvabex.cn.fragment.memberGroup.bean.MemberGroupBean;

import java.util.ArrayList;

public class MemberGroupFragment extends PullToRefreshRecyclerFragment<MemberGroupBean, MemberGroupAdapter.MemberGroupHolder> {

    private static final String TAG = "MemberGroupFragment";

    @Override
    protected BaseRecyclerAdapter<MemberGroupBean, MemberGroupAdapter.MemberGroupHolder> createRecyclerAdapter() {
        return new MemberGroupAdapter(getContext());
    }

    @Override
    protected void recyclerRefresh(int pageSize) {
        // Refresh reuses the load path with no page key and index 0, since the request takes no
        // paging arguments.
        recyclerLoadMore(null, 0, pageSize);
    }

    @Override
    protected void recyclerLoadMore(String pageKey, int pageIndex, int pageSize) {
        // The member id is read when the request is sent, so it must be set before this fragment
        // loads; pageKey, pageIndex and pageSize are not passed on.
        sendRequest(RetrofitClient.get().getService(ContactsService.class).getMemberChatGroups(MemberInfoFragment.mMemberId),
                result -> onLoadSuccess(getListDto(result.list)),
                e -> onLoadFailed(e)
        );
    }

    private PageListDtoStatic<MemberGroupBean> getListDto(ArrayList<MemberGroupBean> friendList) {
        PageListDtoStatic<MemberGroupBean> listDto = new PageListDtoStatic<>();
        listDto.pageKey = null;
        // Marking the only page as last tells the base class that no further load-more request is
        // needed.
        listDto.isLastPage = true;
        listDto.dataList = friendList;
        return listDto;
    }
}
