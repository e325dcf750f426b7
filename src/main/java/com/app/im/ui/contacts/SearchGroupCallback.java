package com.app.im.ui.contacts;

import android.view.View;

import com.app.im.bean.GroupInfoBeanV2;
import com.tg.component.helper.ToastUtil;
import com.tg.component.utils.HttpUtil;

import java.util.List;

/**
 * Handles a list search response by showing all matches, then refreshing the first one through the
 * single-group lookup.
 */
class SearchGroupCallback implements HttpUtil.Responses<List<GroupInfoBeanV2>> {
    final SearchGroupActivity owner;

    SearchGroupCallback(SearchGroupActivity searchGroupActivity) {
        this.owner = searchGroupActivity;
    }

    @Override
    public void onResponse(String s, List<GroupInfoBeanV2> groupInfoBeanV2s) {
        this.owner.mAdapter.getData().clear();
        // The loadGroupById response later clears this list, so only the first match stays on screen.
        this.owner.mAdapter.addData(groupInfoBeanV2s);
        if (this.owner.mAdapter.getData().size() == 0) {
            this.owner.no_data.setVisibility(View.VISIBLE);
            ToastUtil.toast(this.owner.mActivity, "搜索的群不存在");
            return;
        }
        SearchGroupActivity searchGroupActivity = this.owner;
        // loadGroupById replaces the list with the full details of the first group.
        searchGroupActivity.loadGroupById(searchGroupActivity.mAdapter.getData().get(0).group_id);
        this.owner.no_data.setVisibility(View.GONE);
    }

    @Override
    public void onFail(int i, String s) {
        this.owner.mAdapter.setNewInstance(null);
    }
}
