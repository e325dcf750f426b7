/*
 * Connects the shared pull-to-refresh list base to an ExpandableListView. It inflates the list
 * from a layout, puts it in a load-more list container and sets the base's adapter on the view.
 * When a subclass makes shouldUseSectionIndex return true, onViewCreated adds a narrow index bar
 * to that container. Each onDataChanged refills the bar with the section names of a
 * SectionExpandableListAdapter. Picking an entry selects the group at the same position, and
 * pull-to-refresh is refused while the bar is being touched.
 */
package com.tg.component.ptr.pulltorefresh;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

import com.tg.component.R;
import com.tg.component.loadmore.LoadMoreContainerBase;
import com.tg.component.loadmore.LoadMoreListViewContainer;
import com.tg.component.ptr.PtrFrameLayout;
import com.tg.component.ptr.fragments.PullToRefreshAdapter;
import com.tg.component.ptr.pulltorefresh.adapter.SectionExpandableListAdapter;
import com.tg.component.ptr.pulltorefresh.adapter.SectionProxy;
import com.tg.component.utils.DensityUtils;
import com.tg.component.views.SectionIndexView;

import java.util.List;

public abstract class PullToRefreshExpandListFragment<T> extends
        PullToRefreshBaseListFragment<ExpandableListView, T>
        implements SectionIndexView.OnIndexSelectListener {
    /**
     * Stays null unless onViewCreated built the index bar, so every use outside
     * setSectionIndexFontColor checks for null first.
     */
    private SectionIndexView mIndexView;

    @Override
    protected void setListAdapter(ExpandableListView listView,
                                  PullToRefreshAdapter adapter) {
        listView.setAdapter((ExpandableListAdapter) adapter);
    }

    @Override
    protected ExpandableListView onCreatePullToRefreshView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The view is inflated without a parent, and the standard android.R.id.list id is given so
        // lookups by that id find this view.
        ExpandableListView lv = (ExpandableListView) inflater.inflate(R.layout.common_expandable_listview, null);
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    protected LoadMoreContainerBase onCreateLoadMoreContainer(LayoutInflater inflater, Bundle savedInstanceState) {
        return new LoadMoreListViewContainer(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isExpand = true;
        if (shouldUseSectionIndex()) {
            Window window = getActivity().getWindow();
            View rootContainer = window.findViewById(Window.ID_ANDROID_CONTENT);
            // The bar is only built when the activity's content root is a FrameLayout, because
            // that root is handed to init.
            if (rootContainer != null && rootContainer instanceof FrameLayout) {
                mIndexView = new SectionIndexView(getActivity());

                mIndexView.setSelectListener(this);
                // The bar is 24dp wide, fills the full height and sits on the right edge of the
                // load-more container.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dip2px(getActivity(), 24), ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
                mLoadMoreContainer.addView(mIndexView, params);
                // It starts with no entries; the real labels arrive on the first onDataChanged.
                mIndexView.init((ViewGroup) rootContainer, new String[]{}, getResources().
                        getDimensionPixelSize(R.dimen.text_size_20));
            }
        }
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        if (mIndexView != null) {
            // getIndexers returns null for any adapter that is not a SectionExpandableListAdapter,
            // and that null is passed on unchanged.
            mIndexView.setIndexers(getIndexers());
        }
    }

    protected boolean shouldUseSectionIndex() {
        return false;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        // While a finger is on the index bar, a drag along it must not start a pull-to-refresh.
        if (mIndexView != null && mIndexView.isUnderTouch()) {
            return false;
        } else {
            return super.checkCanDoRefresh(frame, content, header);
        }
    }

    /**
     * Returns one label per section in list order. For sections named A, B and C it returns
     * {"A","B","C"}, so entry i lines up with position i in onItemSelect. Null or empty data gives
     * an empty array, and any other adapter type gives null.
     */
    protected String[] getIndexers() {
        if (mAdapter instanceof SectionExpandableListAdapter) {
            List<SectionProxy<T>> datas = ((SectionExpandableListAdapter<T>)
                    mAdapter).getDatas();
            if (datas != null && datas.size() > 0) {
                String[] indexers = new String[datas.size()];
                for (int i = 0; i < datas.size(); i++) {
                    SectionProxy<T> s = datas.get(i);
                    indexers[i] = s.getName();
                }
                return indexers;
            } else {
                return new String[]{};
            }
        } else {
            return null;
        }
    }

    public ExpandableListAdapter getListAdapter() {
        return (ExpandableListAdapter) mAdapter;
    }

    @Override
    public void onItemSelect(int position, String value) {
        // The index-bar position is used directly as the group position.
        getListView().setSelectedGroup(position);
    }

    /**
     * Needs the index bar that onViewCreated creates only when shouldUseSectionIndex is true;
     * otherwise mIndexView is null.
     */
    public void setSectionIndexFontColor(@ColorInt int fontColor){
        mIndexView.setFontColor(fontColor);
    }
}
