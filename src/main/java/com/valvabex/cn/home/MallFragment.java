/*
 * Shows a mall screen where a horizontal category strip and a ViewPager of per-category child
 * fragments stay in step with each other. requestData posts to the "mall"/"mallPage" endpoint,
 * rebuilds the parallel fragments and titles lists from the goods list, hands that list to the
 * category adapter and builds a fresh pager adapter. The shared field check holds the highlighted
 * category index: it is reset on each request, set by page swipes and category taps, and read
 * whenever a category item is bound. Pull-to-refresh and any MallEvent both repeat the request.
 */
package com.valvabex.cn.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.im.bean.event.MallEvent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tg.component.base.BaseFragment;
import com.tg.component.base.BaseFragmentStatePagerAdapter;
import com.tg.component.utils.HttpUtil;
import com.tg.component.utils.StatusBarUtil;
import com.valvabex.cn.R;
import com.valvabex.cn.activitys.SearchActivity;
import com.valvabex.cn.bean.MallHomeBean;
import com.valvabex.cn.goods.CartListActivity;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends BaseFragment implements OnRefreshListener {
    private RecyclerView mTypeRecycler;
    private SmartRefreshLayout mRefreshLayout;
    private ViewPager mViewPager;
    private View mStatusBar;
    /**
     * fragments and titles are parallel lists, so index i in both belongs to the i-th goods list
     * entry. Both are cleared and refilled on each non-null response.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    /**
     * Index of the highlighted category. onBindViewHolder compares every position against it, so
     * it must change before the strip is rebound.
     */
    int check = 0;

    public static MallFragment newInstance() {
        return new MallFragment();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView runs before initData because the response callback writes to categoryAdapter
        // and mViewPager, which initView creates and finds.
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mViewPager = findViewById(R.id.viewPager);
        mTypeRecycler = findViewById(R.id.type_recyclerview);
        mStatusBar = findViewById(R.id.status_bar);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(this);
        // Sets the spacer view to the status bar height so the content below starts under the
        // system bar.
        mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(getContext());
        // Both icons route to this fragment's onClick, which picks the target screen by view id.
        findViewById(R.id.search_iv).setOnClickListener(this);
        findViewById(R.id.gou_iv).setOnClickListener(this);
        initTypeListAdapter();
        // Any MallEvent reloads the whole page, rebuilding the categories and pages from the new
        // response.
        subscribeEvent(MallEvent.class, message -> {
            initData();
        });
    }

    private void initData() {
        requestData();
    }

    private void initTypeListAdapter() {
        mTypeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter();
        mTypeRecycler.setAdapter(categoryAdapter);
    }

    private void initViewPager() {
        // getChildFragmentManager throws when the fragment is not attached, so a response that
        // arrives after detaching is dropped here.
        if (!isAdded()) return;
        // Builds a new adapter over the current lists on each load, so the pager shows exactly the
        // pages from the latest response.
        BaseFragmentStatePagerAdapter mFragmentAdapter = new BaseFragmentStatePagerAdapter(getChildFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        mFragmentAdapter.notifyDataSetChanged();
        // The offscreen limit equals the page count, so every category page is kept alive. For
        // example, 5 categories give a limit of 5.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a swipe, records the new index, rebinds all category items so the highlight
                // moves, and scrolls the strip so the selected item is visible.
                check = position;
                categoryAdapter.notifyDataSetChanged();
                mTypeRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void requestData() {
        // Resets to 0 before the request so the highlight matches the first page that the new
        // pager adapter will show.
        check = 0;
        HttpUtil.post("mall", "mallPage", new ArrayMap(), MallHomeBean.class, new HttpUtil.Responses<MallHomeBean>() {
            @Override
            public void onResponse(String resultData, MallHomeBean bean) {
                if (bean != null) {
                    fragments.clear();
                    titles.clear();
                    // Without a goods list, both lists stay empty and the pager gets an adapter
                    // with no pages, while the category strip keeps its previous items.
                    if (bean.getGoodsList() != null) {
                        List<MallHomeBean.MallHomeItemBean> list = bean.getGoodsList();
                        categoryAdapter.setNewInstance(list);
                        for (int i = 0; i < list.size(); i++) {
                            // Each child page receives its category id together with the whole
                            // response bean.
                            fragments.add(MallChildListFragment.newInstance(list.get(i).getId(), bean));
                            titles.add(list.get(i).getTitle());
                        }
                    }
                    initViewPager();
                    finishRefresh();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // On failure, only the refresh spinner is stopped. The lists, strip and pager keep
                // their previous content.
                finishRefresh();
            }
        });
    }


    private void finishRefresh() {
        // Does nothing until initView has found the refresh layout.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        requestData();
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first. After it, only the cart and search icons are handled
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gou_iv:
                startActivity(new Intent(mActivity, CartListActivity.class));
                break;
            case R.id.search_iv:
                startActivity(new Intent(mActivity, SearchActivity.class));
                break;
        }
    }

    /**
     * Feeds the category strip from the goods list. Highlighting comes from the outer check field,
     * not from state stored in the adapter.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        List<MallHomeBean.MallHomeItemBean> mData = new ArrayList<>();

        public void setNewInstance(List<MallHomeBean.MallHomeItemBean> data) {
            // A null list is ignored and the previous items stay shown. Otherwise the given list
            // object itself is stored and all items are rebound.
            if (data == null) return;
            this.mData = data;
            notifyDataSetChanged();

        }

        @NonNull
        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_type_list, parent, false);
            return new CategoryAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryAdapter.ViewHolder holder, final int position) {


            // The selected item is shown in white at 17dp; every other item is drawn lighter and
            // smaller, at 15dp.
            if (position == check) {
                holder.textView.setTextColor(Color.WHITE);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            } else {
                holder.textView.setTextColor(Color.parseColor("#D6E1F0"));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }

            holder.textView.setText(mData.get(position).getTitle());
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving the pager fires onPageSelected, which updates check and rebinds the
                    // strip. position is captured when the item is bound, and the next
                    // notifyDataSetChanged rebinds the listener with the current value.
                    mViewPager.setCurrentItem(position);
                    check = position;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View mItemView;
            TextView textView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                mItemView = itemView;
                textView = itemView.findViewById(R.id.type_name);

            }
        }
    }
}
