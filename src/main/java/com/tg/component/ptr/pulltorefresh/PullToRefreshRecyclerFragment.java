/*
 * Shows pages of items in a RecyclerView inside a SmartRefreshLayout, with a loading, empty or
 * error view and a "last updated" label in the header. onCreateView picks the layout and the empty
 * view. initView connects the adapter, the header label and the refresh listener, and starts a
 * one-second timer that keeps the label current. onActivityCreated then triggers the first
 * refresh. Subclasses fetch data in recyclerRefresh and recyclerLoadMore and report back through
 * onLoadSuccess or onLoadFailed. mState, set by the refresh and load-more callbacks, decides
 * whether a result replaces the list or is appended, and each successful refresh stores its time
 * in shared preferences.
 */
package com.tg.component.ptr.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.header.TwoLevelHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tg.baselib.log.LogHelper;
import com.tg.baselib.utils.timeutil.DateTimeUtils;
import com.tg.component.R;
import com.tg.component.base.BaseFragment;
import com.tg.component.bean.TaskException;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.WebErrorView;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class PullToRefreshRecyclerFragment<T, H extends BaseRecyclerHolder<T>> extends BaseFragment implements OnRefreshLoadMoreListener,
        WebErrorView.WebErrorViewClickListener, BaseRecyclerAdapter.onItemClickListener {
    /**
     * Name of the preferences file that holds the last refresh time under mLastUpdateTimeKey.
     */
    private static final String KEY_SharedPreferences = "cube_ptr_classic_last_update";
    private static final SimpleDateFormat sDataFormat = DateTimeUtils.getDefaultFormatInstance();
    private final String mLastUpdateTimeKey = "UpdateTimeKey";
    /**
     * Page size given to recyclerRefresh and recyclerLoadMore and used in the page calculation in
     * onLoadMore. It must be above zero, or the modulo there throws.
     */
    protected int mCountPerPage = DEFAULT_COUNT_PER_PAGE;
    protected static final int STATE_LOAD_MORE = 2;
    /**
     * Refreshing makes the next onLoadSuccess replace all items, and Loading makes it append. It
     * starts as Refreshing for the first load.
     */
    protected RefreshState mState = RefreshState.Refreshing;
    private static final int DEFAULT_COUNT_PER_PAGE = 10;
    protected CommonEmptyView mEmptyView;
    /**
     * Cursor taken from the last loaded page and passed unchanged to recyclerLoadMore.
     */
    protected String mPageKey;
    private BaseRecyclerAdapter<T, H> mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mSmartRefresh;
    private String mEmptyText;
    /**
     * A value of -1 means no resource was chosen. For the empty and loading images it is handed to
     * CommonEmptyView as is, while showEmpty applies the text color only when it is not -1.
     */
    private int mEmptyResId = -1;
    private int mEmptyColorResId = -1;
    private int mLoadingResId = -1;
    private boolean isLoadingGif;
    /**
     * A value of -1 means not read yet, and getLastUpdateTimeVal then loads it from preferences.
     * There, -1 also means no refresh has ever been stored.
     */
    private long mLastUpdateTime = -1;
    private View mRootView;
    private ClassicsHeader mClassicsHeader;
    private TwoLevelHeader mTwoLevelHeader;
    private TextView mLastUpdateTextView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        // A negative id, the default from getLayoutResId, selects the built-in layout. A custom
        // layout must still contain the refreshLayout and smart_refresh_recycler ids that initView
        // looks up.
        if (layoutId < 0) {
            mRootView = inflater.inflate(R.layout.fragment_recycler_refresh, container, false);
        } else {
            mRootView = inflater.inflate(layoutId, container, false);
        }
        mEmptyView = mRootView.findViewById(R.id.empty_view);
        // 如果没有自定义EmptyView，则使用默认的
        if (mEmptyView == null && useDefaultEmptyView()) {
            mEmptyView = createDefaultEmptyView();
            showLoading();
        }
        return mRootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the default "loaded, empty" string only when no text has been set.
        if (TextUtils.isEmpty(mEmptyText)) {
            mEmptyText = getString(R.string.cube_views_load_more_loaded_empty);
        }
        initView(view);
    }

    protected void initView(View view) {
        mSmartRefresh = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.smart_refresh_recycler);
        mRecyclerAdapter = createRecyclerAdapter();
        mRecyclerAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Both header types expose the update-time TextView under ClassicsHeader.ID_TEXT_UPDATE.
        // Any header that is not a TwoLevelHeader is cast to ClassicsHeader.
        if (mSmartRefresh.getRefreshHeader() instanceof TwoLevelHeader){
            mTwoLevelHeader = (TwoLevelHeader) mSmartRefresh.getRefreshHeader();
            mLastUpdateTextView = mTwoLevelHeader.findViewById(ClassicsHeader.ID_TEXT_UPDATE);
        }else {
            mClassicsHeader = (ClassicsHeader) mSmartRefresh.getRefreshHeader();
            mLastUpdateTextView = mClassicsHeader.findViewById(ClassicsHeader.ID_TEXT_UPDATE);
        }

        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        // Fires at once and then every second, so a label such as "5 seconds ago" keeps counting
        // up.
        executeUITask(Observable.interval(0, 1, TimeUnit.SECONDS), (aLong) -> {
            // 更新最后刷新时间
            tryUpdateLastUpdateTime();
        }, this::defaultRetrofitErrorHandle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initdata runs before the first refresh so a subclass can prepare what its fetch needs.
        initdata();
        onRefresh(mSmartRefresh);
    }

    protected void initdata() {
    }

    @Override
    public void onItemClick(BaseRecyclerAdapter primaryAdapter, View view, int position) {
    }

    /****************************start empty view******************************************/

    /**
     * 是否使用默认的EmptyView，如果自定义了EmptyView，返回false
     */
    protected boolean useDefaultEmptyView() {
        return true;
    }

    /**
     * 禁用空白提示
     */
    public void disableShowEmpty() {
        // Null text plus a transparent image make showEmpty show an empty view with nothing
        // visible.
        mEmptyText = null;
        mEmptyResId = android.R.color.transparent;
    }

    private CommonEmptyView createDefaultEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getActivity());
        emptyView.getErrorView().setErrorViewClickListener(this);
        emptyView.setId(R.id.empty);
        emptyView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mEmptyText)) {
            // This exact marker text hides the empty-text view instead of showing the marker
            // itself.
            if ("不显示".equals(mEmptyText)) {
                emptyView.getEmptyText().setVisibility(View.GONE);
            } else {
                emptyView.setEmptyText(mEmptyText);
            }
        }
        return emptyView;
    }

    protected void showLoading() {
        // Clears the empty text so only the loading indicator shows.
        mEmptyView.setEmptyText(null);
        mEmptyView.setLoadingGif(isLoadingGif);
        mEmptyView.showLoading(mLoadingResId);
    }

    protected void showEmpty() {
        mEmptyView.setEmptyText(mEmptyText);
        mEmptyView.showEmpty(mEmptyResId);
        if (mEmptyColorResId != -1) {
            mEmptyView.setEmptyTextColor(mEmptyColorResId);
        }
    }

    protected void showError() {
        mEmptyView.showError();
    }

    public CommonEmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * 设置空页面
     */
    public void setEmptyView(CommonEmptyView view) {
        mEmptyView = view;
        if (mEmptyView != null) {
            mEmptyView.getErrorView().setErrorViewClickListener(this);
        }
    }

    /**
     * 设置空页面显示的提示语
     */
    public void setEmptyText(String text) {
        mEmptyText = text;
    }

    /**
     * 设置提示语字体颜色
     */
    public void setEmptyTextColor(@ColorRes int resId) {
        mEmptyColorResId = resId;
    }

    /**
     * 设置空列表时候显示图片
     */
    public void setEmptyImageResource(@DrawableRes int resId) {
        mEmptyResId = resId;
    }

    /***
     * 设置加载时的图标
     * @param isGif 是否使用Gif动画
     */
    public void setLoadingImageResource(@DrawableRes int resId, boolean isGif) {
        mLoadingResId = resId;
        isLoadingGif = isGif;
    }


    /****************************end empty view******************************************/

    protected int getLayoutResId() {
        return -1;
    }

    protected abstract BaseRecyclerAdapter<T, H> createRecyclerAdapter();

    public BaseRecyclerAdapter<T, H> getRecyclerAdapter() {
        return mRecyclerAdapter;
    }

    /****************************start refresh******************************************/
    @Override
    public void onRefreshClicked() {
        // Retrying from the error view reloads the first page, the same as a pull-down.
        mState = RefreshState.Refreshing;
        recyclerRefresh(mCountPerPage);
    }


    /**
     * Loads the first page of pageCount items. The result goes to onLoadSuccess or onLoadFailed,
     * which close the header and footer.
     */
    protected abstract void recyclerRefresh(int pageCount);


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mState = RefreshState.Refreshing;
        recyclerRefresh(mCountPerPage);
    }

    /**
     * A null listDto leaves the items and page key unchanged, but it still records the refresh
     * time and closes the header or footer.
     */
    protected void onLoadSuccess(PageListDtoStatic<T> listDto) {

        if (listDto != null) {
            if (mState == RefreshState.Refreshing) {
                replaceAllItems(listDto);
            } else if (mState == RefreshState.Loading) {
                addItems(listDto);
            }
            setPageKey(listDto);
        }

        if (mState == RefreshState.Refreshing) {
            // Only a refresh, not a load-more, updates the time. commit writes it synchronously
            // before the method goes on.
            mLastUpdateTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(mLastUpdateTimeKey)) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE);
                sharedPreferences.edit().putLong(mLastUpdateTimeKey, mLastUpdateTime).commit();
            }
        }

        // On the last page the layout is marked as having no more data, so the footer stops
        // offering more.
        if (listDto != null && listDto.isLastPage) {
            mSmartRefresh.finishRefreshWithNoMoreData();
        }
        mSmartRefresh.closeHeaderOrFooter();
    }

    public void onLoadFailed(Throwable throwable) {
        // The items are reset only when none are shown, so data of earlier pages is kept.
        if (mRecyclerAdapter.isDataEmpty()) {
            replaceAllItems(new PageListDtoStatic<T>());
        }
        // The empty or error view takes over only when nothing is shown. With items already
        // visible, the failure is reported through ActivityUIHelper and the list stays as it is. A
        // TaskException is shown as "no data" rather than as an error.
        if (mEmptyView != null && mRecyclerAdapter.isDataEmpty()) {
            // 如果是自定义的错误，则仍然显示为无数据
            if (throwable != null && throwable instanceof TaskException) {
                showEmpty();
            } else {
                showError();
            }
            LogHelper.w(PullToRefreshBaseListFragment.class.getSimpleName(), "onLoadFailed ", throwable);
        } else {
            ActivityUIHelper.showFailure(throwable, getActivity());
        }
        // Both the refresh and the load-more are finished, because the failed call could have been
        // either.
        mSmartRefresh.finishRefreshWithNoMoreData();
        mSmartRefresh.finishLoadMore();
    }

    protected void setPageKey(PageListDtoStatic<T> listDto) {
        // Saves the cursor that the next recyclerLoadMore will receive.
        mPageKey = listDto.getPageKey();
        if (listDto.isLastPage) {
            mSmartRefresh.finishLoadMoreWithNoMoreData();
        }
    }


    /****************************end refresh******************************************/

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SmartRefreshLayout getSmartRefresh() {
        return mSmartRefresh;
    }

    /****************************start load more******************************************/
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mState = RefreshState.Loading;

        int countPerPage = mCountPerPage;

        // start is the size of a partly filled last page. With 10 per page and 25 items, start is
        // 5.
        int start = mRecyclerAdapter.getItemCount() % countPerPage;

        // This counts only the full pages shown: (25 - 5 + 9) / 10 = 2, and (20 - 0 + 9) / 10 = 2.
        // In both cases page 3 is requested.
        int pageIndex = (mRecyclerAdapter.getItemCount() - start + countPerPage - 1) / countPerPage;

        recyclerLoadMore(mPageKey, pageIndex + 1, countPerPage);
    }

    /**
     * 加载下一页
     *
     * @param pageIndex    页索引
     * @param countPerPage 每页数量
     */

    protected abstract void recyclerLoadMore(String pageKey, int pageIndex, int countPerPage);

    /****************************end load more******************************************/
    private void replaceAllItems(PageListDtoStatic<T> items) {
        // A non-empty page hides the empty view. An empty page still clears the adapter when items
        // is not null, then shows the empty state.
        if (items != null && items.dataList != null && items.dataList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerAdapter.replaceAllItems(items);
        } else {
            if (items != null) {
                mRecyclerAdapter.replaceAllItems(items);
            }
            showEmpty();
        }
    }

    private void addItems(PageListDtoStatic<T> items) {
        // Appends without touching the empty view, because earlier pages are still shown.
        mRecyclerAdapter.addItem(items);
    }

    private void tryUpdateLastUpdateTime() {
        String time = getLastUpdateTime();
        if (TextUtils.isEmpty(time)) {
            // A null time hides the label.
            mLastUpdateTextView.setVisibility(View.GONE);
        } else {
            mLastUpdateTextView.setVisibility(View.VISIBLE);
            mLastUpdateTextView.setText(time);
        }
    }

    /**
     * Returns null when no time is stored, when the clock is behind it or when less than a second
     * has passed. Below 60 s it shows seconds, above 60 minutes it shows hours, and above 24 hours
     * it shows the formatted date. For example, 5400 s gives 90 > 60 minutes and so "1" hour,
     * while exactly 3600 s still shows 60 minutes.
     */
    private String getLastUpdateTime() {
        long lastTime = getLastUpdateTimeVal();
        if (lastTime == -1) {
            return null;
        }
        long time = System.currentTimeMillis() - lastTime;
        int sec = (int) (time / 1000);
        if (time < 0) {
            return null;
        } else if (sec <= 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.cube_ptr_last_update));
        if (sec < 60) {
            sb.append(sec + getContext().getString(R.string.cube_ptr_seconds_ago));

        } else if (sec / 60 > 60) {
            int hour = sec / 60 / 60;
            if (hour > 24) {
                Date date = new Date(lastTime);
                sb.append(sDataFormat.format(date));
            } else {
                sb.append(hour + getContext().getString(R.string.cube_ptr_hours_ago));
            }

        } else {
            sb.append(sec / 60 + getContext().getString(R.string.cube_ptr_minutes_ago));
        }

        return sb.toString();
    }


    public long getLastUpdateTimeVal() {
        // 读取上次刷新时间
        if (mLastUpdateTime == -1) {
            mLastUpdateTime = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE)
                    .getLong(mLastUpdateTimeKey, -1);
        }
        return mLastUpdateTime;
    }
}
