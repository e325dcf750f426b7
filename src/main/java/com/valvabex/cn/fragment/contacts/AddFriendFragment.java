/*
 * Lets the user search for accounts and pick one to send a friend request to. When the search bar
 * prepares a search, the trimmed query is stored in mSearchContent and a refresh starts. Refresh
 * and load-more both end in recyclerLoadMore, which calls the contacts service's search once and
 * gives the whole result list to the pull-to-refresh base as one final page. With an empty query
 * it shows the empty state and stops loading instead. Tapping an item's add button opens the
 * request-message screen and closes this one, and cancelling the search bar closes it too.
 */
package com.valvabex.cn.fragment.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tg.baselib.log.network.RetrofitClient;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.CommonFragmentActivity;
import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.ptr.pulltorefresh.PullToRefreshRecyclerFragment;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.tg.component.utils.SoftKeyBoardUtils;
import com.tg.component.utils.StatusBarUtil;
import com.tg.component.views.SearchBar;
import com.valvabex.cn.R;
import com.valvabex.cn.apiservice.ContactsService;
import com.valvabex.cn.bean.AccountBean;
import com.valvabex.cn.fragment.contacts.adapter.SearchFriendAdapter;

import java.util.ArrayList;

public class AddFriendFragment extends PullToRefreshRecyclerFragment<AccountBean, SearchFriendAdapter.FriendHolder> implements View.OnClickListener, SearchBar.OnSearchBarStateChangedListener {
    private SearchBar mSearchBar;
    /**
     * Last trimmed query, null until the first search, so any refresh before a search takes the
     * empty branch.
     */
    private String mSearchContent;

    /**
     * Opens this fragment in a CommonFragmentActivity with null extras, passing the class's simple
     * name as the string argument.
     */
    public static void launch(BaseFragment fragment) {
        Intent intent = CommonFragmentActivity.createIntent(fragment.getContext(),
                AddFriendFragment.class.getSimpleName(), null,
                AddFriendFragment.class);
        fragment.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_add_friend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchBar = findViewById(R.id.search_bar);
        StatusBarUtil.setStatusBar(getContext(), mSearchBar);
        mSearchBar.setHint("账号ID/用户名/昵称/邮箱/手机号");
        mSearchBar.setOnSearchBarStateChnagedListener(this);
    }

    @Override
    protected BaseRecyclerAdapter<AccountBean, SearchFriendAdapter.FriendHolder> createRecyclerAdapter() {
        return new SearchFriendAdapter(getContext());
    }

    @Override
    protected void recyclerRefresh(int currentCount) {
        recyclerLoadMore(null, 0, currentCount);
    }

    @Override
    protected void recyclerLoadMore(String pageKey, int pageIndex, int currentCount) {
        // TextUtils.isEmpty treats null and "" alike, so both a missing query and a blank trimmed
        // one skip the request.
        if (!TextUtils.isEmpty(mSearchContent)) {
            sendRequest(RetrofitClient.get().getService(ContactsService.class)
                            .getSearchFriends(mSearchContent)
                    , result -> {
                        onLoadSuccess(getListDto(result.list));
                    }, this::onLoadFailed);
        }else{
            showEmpty();
            // Ends the refresh and marks that there is no more data, and the next line ends any
            // pending load-more, so no spinner is left running.
            getSmartRefresh().finishRefreshWithNoMoreData();
            getSmartRefresh().finishLoadMore();
        }
    }

    /**
     * Wraps the single result list as one page: a null page key plus isLastPage true tell the base
     * there is nothing further to fetch.
     */
    private PageListDtoStatic<AccountBean> getListDto(ArrayList<AccountBean> friendList) {
        PageListDtoStatic<AccountBean> listDto = new PageListDtoStatic<>();
        listDto.pageKey = null;
        listDto.isLastPage = true;
        listDto.dataList = friendList;
        return listDto;
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        AccountBean accountBean = (AccountBean) adapter.getItem(position);
        switch (view.getId()) {
            case R.id.add_friend:
                AddFriendMsgFragment.launch(this, accountBean);
                // The activity is finished after the message screen starts, so going back from
                // that screen does not return to the search.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepareSearch(EditText searchEdit) {
        // Trimming makes a whitespace-only query empty, so for example "   " shows the empty state
        // instead of calling the service.
        mSearchContent = searchEdit.getText().toString().trim();
        recyclerRefresh(0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCancel(EditText searchEdit) {
        // Cancelling the search closes the whole hosting activity, not just the query.
        getActivity().finish();
    }


    @Override
    public boolean onSearchEvent(EditText searchEdit) {
        // Only hides the keyboard, because the request itself is started from onPrepareSearch.
        SoftKeyBoardUtils.hideSoftInput(getActivity());
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
