/*
 * Holds the sections in one list that serves as the expandable list's groups, with each section's
 * items as that group's children. Pages are appended or replace the list, and after each change
 * every group is expanded again through the list view the adapter was built with. Row views are
 * made once through newHeader and newView and rebound on reuse; the pinned header is one more
 * header view, made on first request and rebound through bindPinnedHeader to whichever section is
 * at the top.
 */
package com.tg.component.ptr.pulltorefresh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.tg.component.ptr.fragments.PageListDto;
import com.tg.component.ptr.fragments.PullToRefreshAdapter;
import com.tg.component.views.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections as groups (their headers) with their items as children; every section stays expanded
 * and the header of the section at the top stays pinned over the list.
 */
public abstract class SectionExpandableListAdapter<T> extends BaseExpandableListAdapter
        implements PullToRefreshAdapter<SectionProxy<T>>, PinnedHeaderExpandableListView.PinnedHeaderAdapter {

    protected final LayoutInflater mInflater;
    protected final List<SectionProxy<T>> mDatas = new ArrayList<>();
    private final PinnedHeaderExpandableListView mListView;
    /**
     * Made on the first getPinnedHeader call and returned unchanged afterwards, so bindHeader must
     * fully reset it for each section it shows.
     */
    private View mPinnedHeader;

    public SectionExpandableListAdapter(PinnedHeaderExpandableListView listView, Context context) {
        mListView = listView;
        mInflater = LayoutInflater.from(context);
    }

    protected abstract View newHeader();

    protected abstract void bindHeader(View header, int groupPosition);

    protected abstract View newView(ViewGroup parent);

    protected abstract void bindView(View view, int groupPosition, int childPosition, boolean isLastChild);

    public List<SectionProxy<T>> getDatas() {
        return mDatas;
    }

    @Override
    public void add(PageListDto<SectionProxy<T>> page) {
        if (page != null && page.dataList != null) {
            mDatas.addAll(page.dataList);
        }
        // Expanding follows the notify so the new group count is in place; a null list view skips
        // it. Groups already open are expanded again, e.g. 3 sections plus a page of 2 expands
        // groups 0 to 4.
        notifyDataSetChanged();
        for (int i = 0; mListView != null && i < mDatas.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    public void replaceAllItems(PageListDto<SectionProxy<T>> page) {
        mDatas.clear();
        add(page);
    }

    @Override
    public boolean isDataEmpty() {
        return mDatas.isEmpty();
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section with null items counts as empty; getChild reads items without this check, so
        // it relies on being asked only for counted children.
        List<T> items = mDatas.get(groupPosition).getItems();
        return items == null ? 0 : items.size();
    }

    @Override
    public SectionProxy<T> getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return mDatas.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group's children start again at 0, so ids repeat across groups, which matches
        // hasStableIds answering false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newHeader();
        }
        bindHeader(convertView, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(convertView, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    @Override
    public View getPinnedHeader() {
        if (mPinnedHeader == null) {
            mPinnedHeader = newHeader();
        }
        return mPinnedHeader;
    }

    @Override
    public void bindPinnedHeader(View header, int groupPosition) {
        bindHeader(header, groupPosition);
    }
}
