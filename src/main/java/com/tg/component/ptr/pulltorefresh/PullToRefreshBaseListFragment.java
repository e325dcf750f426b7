/*
 * Abstract fragment base that shows a paged list inside a pull-to-refresh frame wrapped around a
 * load-more container, leaving page fetching, the adapter and the list widget to subclasses.
 * onCreateView builds or inflates the views, onViewCreated finds the list and registers the
 * refresh and load-more handlers, and onActivityCreated installs the adapter, may schedule an
 * automatic refresh and may read cached data. Subclasses answer refresh or loadMore by calling
 * onLoadSuccess, onLoadFailed or notifyDataSetChanged. mState records the running request so
 * results are replaced or appended and the right indicator is closed.
 */
package com.tg.component.ptr.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tg.baselib.cache.CacheManagerFactory;
import com.tg.baselib.cache.Query;
import com.tg.baselib.log.LogHelper;
import com.tg.baselib.log.network.gson.GsonFactory;
import com.tg.baselib.threadpool.ThreadManager;
import com.tg.baselib.utils.CommonHandler;
import com.tg.component.R;
import com.tg.component.base.BaseFragment;
import com.tg.component.bean.TaskException;
import com.tg.component.helper.ActivityUIHelper;
import com.tg.component.loadmore.LoadMoreContainer;
import com.tg.component.loadmore.LoadMoreContainerBase;
import com.tg.component.loadmore.LoadMoreHandler;
import com.tg.component.ptr.PtrClassicFrameLayout;
import com.tg.component.ptr.PtrDefaultHandler;
import com.tg.component.ptr.PtrFrameLayout;
import com.tg.component.ptr.PtrHandler;
import com.tg.component.ptr.fragments.PageListDto;
import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.ptr.fragments.PullToRefreshAdapter;
import com.tg.component.views.CommonEmptyView;
import com.tg.component.views.WebErrorView;

import java.lang.reflect.Type;

/**
 * V is the concrete list widget and D the item type carried in PageListDto pages; the fragment
 * handles its own handler messages, pull checks, load-more checks and error-view clicks.
 */
public abstract class PullToRefreshBaseListFragment<V extends AbsListView, D>
    extends BaseFragment implements CommonHandler.MessageHandler, PtrHandler,
            LoadMoreHandler, WebErrorView.WebErrorViewClickListener {
    private static final int DEFAULT_COUNT_PER_PAGE = 10;
    private static final int MSG_LOAD_CACHE_FINISHED = 1000;
    /**
     * Request states kept in mState: idle, a refresh running, or a load-more running; only one is
     * recorded at a time.
     */
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_REFRESH = 1;
    protected static final int STATE_LOAD_MORE = 2;
    final protected CommonHandler mHandler = new CommonHandler(this);
    /**
     * Forwards item clicks to onListItemClick, casting the parent back to V; ensureList installs
     * it on the list.
     */
    final private AdapterView.OnItemClickListener mOnClickListener = (parent, v, position, id) -> onListItemClick((V) parent, v, position, id);
    V mList;
    PullToRefreshAdapter mAdapter;
    protected CommonEmptyView mEmptyView; // 没有数据是提示的View
    protected PtrClassicFrameLayout mPullToRefreshListView; // 下拉刷新的View
    protected LoadMoreContainerBase mLoadMoreContainer;
    //默认自动刷新时间
    protected long mDefaultAutoRefreshTime = 0;
    /**
     * Page size passed to both refresh and loadMore.
     */
    protected int mCountPerPage = DEFAULT_COUNT_PER_PAGE;
    /**
     * Index handed to loadMore; a successful refresh resets it to 0 and onLoadMore advances it.
     */
    protected int mNextPageIndex = 0;
    protected boolean isExpand = false;
    boolean mListShown;
    /**
     * Key taken from the last page received and passed back unchanged to loadMore.
     */
    protected String mPageKey;
    /**
     * Whether the footer offers another load; set in setPageKey from the page or from
     * isShowLoadMore.
     */
    protected boolean isHasMore;
    /**
     * Filled with a string resource in onViewCreated when nothing was set before.
     */
    private String mEmptyText;
    protected int mState;
    /**
     * Posted once the list is found, so the list is offered as a focus candidate after the current
     * message finishes.
     */
    final private Runnable mRequestFocus = new Runnable() {
        @Override
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };
    private boolean mAutoRefresh = true;
    private boolean mShowLoadMore = true;
    /**
     * -1 marks these resources as unset; showEmpty skips the text color while it is -1.
     */
    private int mEmptyResId = -1;
    private int mEmptyColorResId = -1;
    private int mLoadingResId = -1;
    private boolean isLoadingGif;
    private boolean isDefaultLoadCache = true;
    /**
     * Page-count limit from the last onLoadSuccess call; at 1 the page's hasMore decides, above 1
     * the counting in onLoadMore does.
     */
    private int mPageSize = 1;
    /**
     * Computed by onLoadMore in page-count mode and read by setPageKey; onLoadFinished sets it
     * back to true after every request.
     */
    private boolean isShowLoadMore = true;
    private boolean isShowEmpty = true;
    /**
     * Registered on the current adapter only, so adapter notifications reach onDataChanged.
     */
    final private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            onDataChanged();
        }
    };

    /**
     * Must end with onLoadSuccess or onLoadFailed, which return mState to idle and re-enable pulls
     * and load-more.
     */
    protected abstract void loadMore(String pageKey, int pageIndex, int countPerPage);

    /**
     * Must end with onLoadSuccess, onLoadFailed or notifyDataSetChanged so the header is closed
     * and the state returns to idle.
     */
    protected abstract void refresh(int countPerPage);

    protected abstract PullToRefreshAdapter onCreateAdapter(Context context);

    protected abstract void setListAdapter(V listView, PullToRefreshAdapter listAdapter);

    protected abstract LoadMoreContainerBase onCreateLoadMoreContainer(LayoutInflater inflater,
                                                                       Bundle savedInstanceState);

    /**
     * Called only when getLayoutResId is negative; the returned view must carry the id
     * android.R.id.list or ensureList throws.
     */
    protected abstract V onCreatePullToRefreshView(LayoutInflater inflater, Bundle savedInstanceState);

    /**
     * Builds the hierarchy in code when getLayoutResId is negative (root frame, hidden progress
     * container, and a list frame holding pull-to-refresh frame, load-more container and list),
     * otherwise inflates the layout and looks views up by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int resId = getLayoutResId();
        View root;
        if (resId < 0) {
            Context context = getActivity();
            FrameLayout root0 = new FrameLayout(context);
            root0.setId(R.id.root_container);

            LinearLayout pframe2 = new LinearLayout(context);
            pframe2.setId(R.id.progress_container);
            pframe2.setOrientation(LinearLayout.VERTICAL);
            pframe2.setVisibility(View.GONE);
            pframe2.setGravity(Gravity.CENTER);

            ProgressBar progress = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleLarge);
            pframe2.addView(progress, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            root0.addView(pframe2, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            FrameLayout lframe = new FrameLayout(context);
            lframe.setId(R.id.list_container);

            TextView tv = new TextView(getActivity());
            tv.setId(R.id.empty);
            tv.setGravity(Gravity.CENTER);
            lframe.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            mPullToRefreshListView = new PtrClassicFrameLayout(context);
            mLoadMoreContainer = onCreateLoadMoreContainer(inflater, savedInstanceState);

            V contentView = onCreatePullToRefreshView(inflater, savedInstanceState);

            // Each container gets its children before its onViewHierarchyDone call; the default
            // empty view is added to the load-more container after that call.
            mLoadMoreContainer.addView(contentView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

            mPullToRefreshListView.addView(mLoadMoreContainer,
                    new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT,
                            PtrFrameLayout.LayoutParams.MATCH_PARENT));
            mLoadMoreContainer.onViewHierarchyDone();
            configLoadMoreContainer();

            if (useDefaultEmptyView()) {
                // set empty view
                mEmptyView = createDefaultEmptyView();
            }

            lframe.addView(mPullToRefreshListView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPullToRefreshListView.onViewHierarchyDone();
            configPullToRefreshListView();
            root0.addView(lframe, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            root0.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            root = root0;
        } else {
            // The inflated layout must provide ids pullrefreshview and loadmoreview; an empty view
            // with id empty is optional.
            root = inflater.inflate(resId, container, false);
            mPullToRefreshListView =  root.findViewById(R.id.pullrefreshview);
            configPullToRefreshListView();
            mLoadMoreContainer = root.findViewById(R.id.loadmoreview);
            configLoadMoreContainer();
            mEmptyView = root.findViewById(R.id.empty);
            // mLoadMoreContainer is already assigned above, which createDefaultEmptyView needs
            // since it adds the view to that container; only in this branch does the new empty
            // view start in its loading state.
            if (mEmptyView == null) {
                if (useDefaultEmptyView()) {
                    // set empty view
                    mEmptyView = createDefaultEmptyView();
                    showLoading();
                }
            }
        }
        return root;
    }

    private void configPullToRefreshListView() {
        if (mPullToRefreshListView != null) {
            // Pulls are ignored while the gesture moves sideways, and the header takes 800 ms to
            // close after a refresh completes.
            mPullToRefreshListView.disableWhenHorizontalMove(true);
            mPullToRefreshListView.setDurationToCloseHeader(800);
        }
    }

    protected void configLoadMoreContainer() {
        // Overridable; the default installs the container's own footer.
        mLoadMoreContainer.useDefaultFooter(null);
    }

    private CommonEmptyView createDefaultEmptyView() {
        CommonEmptyView emptyView = new CommonEmptyView(getActivity());
        emptyView.getErrorView().setErrorViewClickListener(this);
        emptyView.setId(R.id.empty);
        emptyView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mEmptyText)) {
            // One particular value of the empty text hides the text view instead of showing that
            // text.
            if ("不显示".equals(mEmptyText)) {
                emptyView.getEmptyText().setVisibility(View.GONE);
            } else {
                emptyView.setEmptyText(mEmptyText);
            }
        }
        // The empty view is layered inside the load-more container beside the list.
        mLoadMoreContainer.addView(emptyView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    /**
     * Fills the default empty text, locates the list through ensureList (which throws when it
     * cannot), then registers this fragment as refresh and load-more handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (TextUtils.isEmpty(mEmptyText)) {
            mEmptyText = getString(R.string.cube_views_load_more_loaded_empty);
        }
        ensureList();
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.setPtrHandler(this);
        }
        mLoadMoreContainer.setLoadMoreHandler(this);
    }

    /**
     * A negative value means build views in code; subclasses return a layout id to inflate
     * instead.
     */
    protected int getLayoutResId() {
        return -1;
    }

    protected boolean useDefaultEmptyView() {
        return true;
    }

    /**
     * Called before onViewCreated, the cleared text is later replaced by the default string there;
     * the empty image becomes a transparent color resource either way.
     */
    public void disableShowEmpty() {
        mEmptyText = null;
        mEmptyResId = android.R.color.transparent;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
    }

    public void setDefaultAutoRefreshTime(long time) {
        mDefaultAutoRefreshTime = time;
    }

    /**
     * Runs after onViewCreated, so the list exists and setListAdapter passes the adapter to it at
     * once.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(onCreateAdapter(getActivity()));
        if (mPullToRefreshListView != null) {
            String cacheKey = cacheKey();
            long lastUpdateTime = 0;
            if (!TextUtils.isEmpty(cacheKey)) {
                mPullToRefreshListView.setLastUpdateTimeKey(cacheKey);
                lastUpdateTime = mPullToRefreshListView.getLastUpdateTime();
            }
            // With mDefaultAutoRefreshTime at 0, any stamp older than the current millisecond
            // triggers; with 60000 the refresh runs only when the last update stored under
            // cacheKey is over a minute old. Without a key lastUpdateTime stays 0, so an enabled
            // auto refresh runs on each start.
            if (mAutoRefresh
                    && (lastUpdateTime == 0 ||
                    System.currentTimeMillis() - lastUpdateTime > mDefaultAutoRefreshTime)) {
                // Delayed 200 ms through mHandler, which onDestroyView clears, so a pending
                // refresh is dropped with the view.
                mHandler.postDelayed(() -> triggerRefresh(true), 200);
            }
        }
        // Cache loading is independent of auto refresh, so cached items can appear while the
        // refresh is still running.
        if (isDefaultLoadCache) {
            tryLoadCache();
        }
    }

    /**
     * 是否默认加载缓存数据
     * @param isDefaultLoadCache
     */
    protected void setDefaultLoadCache(boolean isDefaultLoadCache) {
        this.isDefaultLoadCache = isDefaultLoadCache;
    }

    @Override
    public void onDestroyView() {
        // Drops pending posts and messages, such as the delayed refresh and the cached-data
        // message, before the view fields are set to null.
        mHandler.removeCallbacksAndMessages(null);
        mList = null;
        mListShown = false;
        mEmptyView = null;
        mPullToRefreshListView = null;
        mAdapter = null;
        super.onDestroyView();
    }

    /**
     * 主动触发刷新
     */
    public void triggerRefresh(boolean showPullAnim) {
        // With an empty view and no data, the empty view's loading state is shown instead of the
        // pull animation; without showPullAnim, onRefreshBegin is called directly and may get
        // null, which it does not use.
        if (showPullAnim && mPullToRefreshListView != null) {
            if (mEmptyView != null && mAdapter.isDataEmpty()) {
                onRefreshBegin(mPullToRefreshListView);
            } else {
                mPullToRefreshListView.autoRefresh();
            }
        } else {
            onRefreshBegin(mPullToRefreshListView);
        }
    }

    /**
     * This method will be called when an item in the list is selected. Subclasses
     * should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l The ListView where the click happened
     * @param v The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    public void onListItemClick(V l, View v, int position, long id) {
    }

    /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(PullToRefreshAdapter adapter) {
        // Moves the data-set observer from the old adapter to the new one. Before the list is
        // found only mAdapter is stored, and ensureList applies it later.
        boolean hadAdapter = mAdapter != null;
        if (hadAdapter) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        if (mList != null) {
            setListAdapter(mList, adapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter. It is now time to show it.
                setListShown(true);
            }
        }
    }

    /**
     * Set the currently selected list item to the specified position with the adapter's data
     *
     * @param position
     */
    public void setSelection(int position) {
        ensureList();
        mList.setSelection(position);
    }

    /**
     * Get the position of the currently selected list item.
     */
    public int getSelectedItemPosition() {
        ensureList();
        return mList.getSelectedItemPosition();
    }

    /**
     * Get the row ID of the currently selected list item.
     */
    public long getSelectedItemId() {
        ensureList();
        return mList.getSelectedItemId();
    }

    /**
     * Get the fragment's list view widget.
     */
    public V getListView() {
        ensureList();
        return mList;
    }

    /**
     * Control whether the list is being displayed. You can make it not displayed if you are waiting
     * for the initial data to show in it. During this time the empty view will be shown instead.
     */
    private void setListShown(boolean shown) {
        // Without an empty view only the list toggles; with one, the list and the empty view swap
        // visibility.
        ensureList();

        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (mEmptyView == null) {
            mList.setVisibility(shown ? View.VISIBLE : View.GONE);
        } else if (shown){
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the list view in the content view if it has not been found yet.
     */
    private void ensureList() {
        if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        // The root itself may be the list; otherwise a child with id android.R.id.list must exist
        // and be an AbsListView, and each failure throws its own message.
        if (root instanceof AbsListView) {
            mList = (V) root;
        } else {
            final View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof AbsListView)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is "
                                    + "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
            mList = (V) rawListView;
        }

        mListShown = true;
        mList.setOnItemClickListener(mOnClickListener);
        // An adapter stored before the list existed is applied now; mAdapter is cleared first so
        // setListAdapter treats it as new, and mListShown being true keeps visibility unchanged.
        if (mAdapter != null) {
            PullToRefreshAdapter adapter = mAdapter;
            mAdapter = null;
            setListAdapter(adapter);
        }
        mHandler.post(mRequestFocus);
    }

    public final PtrClassicFrameLayout getPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    public final LoadMoreContainerBase getLoadMoreContainer() {
        return mLoadMoreContainer;
    }

    /**
     * In page-count mode hasMore comes from the isShowLoadMore set by the preceding onLoadMore,
     * not from the page; the footer then learns whether data is empty and whether more exists.
     */
    protected void setPageKey(PageListDto<D> d) {
        mPageKey = d.getPageKey();
        if (mPageSize > 1) {
            isHasMore = isShowLoadMore;
        } else {
            isHasMore = d.hasMore();
        }
        if (mShowLoadMore) {
            mLoadMoreContainer.loadMoreFinish(mAdapter.isDataEmpty(), isHasMore);
        }
    }

    /**
     * Null or empty disables cache reading, cache writing and the last-update key; a subclass
     * returning a key must also return the type for parsing the cached JSON into a PageListDto of
     * D.
     */
    protected String cacheKey() {
        return null;
    }

    protected Type cacheDeserializeType() {
        return null;
    }

    /**
     * Query and JSON parsing run in a task given to ThreadManager with this fragment; only a
     * non-null parsed page is sent to mHandler, where handleMessage applies it.
     */
    protected void tryLoadCache() {
        String cacheKey = cacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            ThreadManager.getInstance().executeUiTask(() -> {
                Query<String> query = new Query<>(CacheManagerFactory.getDefault(), cacheKey);
                String cacheContent = query.querySync();
                if (cacheContent != null) {
                    PageListDto<D> cacheData = GsonFactory.getDefault().fromJson(cacheContent, cacheDeserializeType());
                    if (cacheData != null) {
                        Message msg = Message.obtain(mHandler, MSG_LOAD_CACHE_FINISHED, cacheData);
                        mHandler.sendMessage(msg);
                    }
                }
            }, PullToRefreshBaseListFragment.this);
        }
    }

    /**
     * Serialises the page to JSON and stores it under cacheKey in a queued task; only refresh
     * results and notifyDataSetChanged call it, so appended pages are not cached.
     */
    protected void trySaveCache(PageListDto<D> data) {
        final String cacheKey = cacheKey();
        if (!TextUtils.isEmpty(cacheKey)) {
            ThreadManager.getInstance().addUiTask(() -> {
                String cacheContent = GsonFactory.getDefault().toJson(data);
                CacheManagerFactory.getDefault().setCacheDataSync(cacheKey, cacheContent);
            });
        }
    }

    /**
     * Applies a cached page like a refresh result: replace items, update page key and footer, then
     * let subclasses react through onCacheLoaded.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_CACHE_FINISHED:
                PageListDto<D> cacheData = (PageListDto<D>) msg.obj;
                replaceAllItems(cacheData);
                setPageKey(cacheData);
                onCacheLoaded(cacheData);
                break;
            default:
                break;
        }
    }

    private void replaceAllItems(PageListDto<D> items) {
        mAdapter.replaceAllItems(items);
    }

    private void addItems(PageListDto<D> items) {
        mAdapter.add(items);
    }

    /**
     * Shows the empty state only when the adapter is empty and showing it is allowed; otherwise
     * hides the empty view, leaving the list as it is.
     */
    protected void updateEmptyViewShown() {
        if (mEmptyView != null) {
            if (mAdapter.isDataEmpty() && isShowEmpty) {
                showEmpty();
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    protected void setIsShowEmpty(boolean isShowEmpty) {
        this.isShowEmpty = isShowEmpty;
    }

    /**
     * Uses mEmptyResId, which is -1 unless set through setEmptyImageResource or disableShowEmpty.
     */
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

    protected void onCacheLoaded(PageListDto<D> cacheData) {
    }

    protected boolean isLoading() {
        return mState != STATE_IDLE;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, final View content, View header) {
        // A pull is refused while a load-more runs or when the list is not at its top; the check
        // uses mList, not the content argument.
        return mState != STATE_LOAD_MORE && PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
    }

    /**
     * frame is never read, so callers pass null. The state is set before refresh so the result
     * arriving later is handled as a refresh.
     */
    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        mState = STATE_REFRESH;
        if (mEmptyView != null && mAdapter.isDataEmpty()) {
            showLoading();
        }
        refresh(mCountPerPage);
    }

    protected void showLoading() {
        mEmptyView.setEmptyText(null);
        mEmptyView.setLoadingGif(isLoadingGif);
        mEmptyView.showLoading(mLoadingResId);
    }

    @Override
    public boolean checkCanDoLoadMore(LoadMoreContainerBase frame, View content) {
        // Load-more is allowed only when no refresh or load-more is running.
        return !isLoading();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        mState = STATE_LOAD_MORE;

        // The index jumps from 0 to 2 on the first call, then rises by one. With mPageSize 3:
        // first call, 0+2 != 3 gives true and the index becomes 2; second call, 2+1 != 3 gives
        // false, the index becomes 3, and setPageKey then sets isHasMore false.
        if (mPageSize > 1) {
            if (mNextPageIndex == 0) {
                isShowLoadMore = mNextPageIndex + 2 != mPageSize;
            } else {
                isShowLoadMore = mNextPageIndex + 1 != mPageSize;
            }
        }
        // While isHasMore is false the index is not advanced and the same index is requested
        // again.
        if (isHasMore) {
            if (mNextPageIndex == 0) {
                mNextPageIndex += 2;
            } else {
                mNextPageIndex++;
            }
        }
        loadMore(mPageKey, mNextPageIndex, mCountPerPage);
    }

    public void onLoadSuccess(PageListDto<D> d) {
        onLoadSuccess(d, mPageSize);
    }

    /**
     * pageSize is stored first because setPageKey reads mPageSize. A null page changes no data but
     * still closes the request; a page arriving while idle adds no items yet its key is still
     * applied.
     */
    public void onLoadSuccess(PageListDto<D> d, int pageSize) {
        mPageSize = pageSize;
        if (d != null) {
            if (mState == STATE_REFRESH) {
                mNextPageIndex = 0;
                replaceAllItems(d);
                trySaveCache(d);
            } else if (mState == STATE_LOAD_MORE) {
                addItems(d);
            }
            setPageKey(d);
        }
        onLoadFinished(false);
    }

    /**
     * The loading state is closed first so the header or footer stops spinning, then the list is
     * reset only when it holds no items, so items already shown are kept on failure.
     */
    public void onLoadFailed(Throwable e) {
        onLoadFinished(true);
        if (mAdapter.isDataEmpty()) {
            replaceAllItems(new PageListDtoStatic<D>());
        }
        if (mEmptyView != null && mAdapter.isDataEmpty()) {
            // A TaskException shows the empty state; any other failure, null included, shows the
            // error view, whose click listener is this fragment. With items left or no empty view,
            // the failure goes to ActivityUIHelper instead.
            if (e != null && e instanceof TaskException) {
                showEmpty();
            } else {
                showError();
            }
            LogHelper.w(PullToRefreshBaseListFragment.class.getSimpleName(), "onLoadFailed ", e);
        } else {
            ActivityUIHelper.showFailure(e, getActivity());
        }
    }

    /**
     * A refresh closes the header as success or failure; a load-more reports only errors here,
     * since setPageKey reports success to the footer. Both return to idle and reset
     * isShowLoadMore.
     */
    protected void onLoadFinished(boolean error) {
        if (mState == STATE_REFRESH) {
            if (mPullToRefreshListView != null) {
                mPullToRefreshListView.refreshComplete(error ? PtrFrameLayout.REFRESH_FAILED : PtrFrameLayout.REFRESH_SUCCESS);
            }
        } else {
            if (error) {
                mLoadMoreContainer.loadMoreError(-1, null);
            }
        }
        isShowLoadMore = true;
        mState = STATE_IDLE;
    }

    /**
     * Replaces and caches the items whatever mState is, but leaves mNextPageIndex unchanged.
     */
    public void notifyDataSetChanged(PageListDto<D> d) {
        if (d != null) {
            replaceAllItems(d);
            trySaveCache(d);
            setPageKey(d);
        }
        onLoadFinished(false);
    }

    public void setCountPerPage(int countPerPage) {
        mCountPerPage = countPerPage;
    }

    /**
     * The listener goes to the load-more container, not straight to the list.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        mLoadMoreContainer.setOnScrollListener(l);
    }

    public CommonEmptyView getEmptyView() {
        return mEmptyView;
    }

    /**
     * A replacement empty view gets this fragment as its error-click listener, as the default one
     * does.
     */
    public void setEmptyView(CommonEmptyView mEmptyView) {
        this.mEmptyView = mEmptyView;
        if (this.mEmptyView != null) {
            mEmptyView.getErrorView().setErrorViewClickListener(this);
        }
    }

    public void setEmptyText(String emptyText) {
        mEmptyText = emptyText;
    }

    public void setEmptyTextColor(int colorResId) {
        mEmptyColorResId = colorResId;
    }

    public void setEmptyImageResource(int resId) {
        mEmptyResId = resId;
    }

    public void setLoadingImageResource(int resId, boolean gif) {
        mLoadingResId = resId;
        isLoadingGif = gif;
    }

    @Override
    public void onRefreshClicked() {
        // Reached from the error view; skips the header's autoRefresh and shows the loading state
        // when data is empty.
        onRefreshBegin(null);
    }

    /**
     * Marks the footer empty with nothing more, so load-more stops until a new page arrives.
     */
    public void clear() {
        mAdapter.replaceAllItems(null);
        mLoadMoreContainer.loadMoreFinish(true, false);
    }

    public int getState() {
        return mState;
    }

    public void setShouldShowLoadMore(boolean should) {
        mShowLoadMore = should;
    }

    /**
     * Runs on each adapter notification; an empty or missing adapter also marks the footer as
     * empty with nothing more, but only while mShowLoadMore is true.
     */
    protected void onDataChanged() {
        updateEmptyViewShown();
        if (mShowLoadMore) {
            if (mAdapter == null || mAdapter.isDataEmpty()) {
                mLoadMoreContainer.loadMoreFinish(true, false);
            }
        }
    }
}
