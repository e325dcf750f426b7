/*
 * Subclasses PullToRefreshRecyclerFragment with a TextView-only adapter and holder, and with a
 * fragment that records each page request instead of loading anything. Pages are fed back through
 * onLoadSuccess using PageListDtoStatic. start attaches the fragment under android.R.id.content
 * and idles, so the fragment's own first request has already been made. The first test checks a
 * first request for 10 items, a load-more request for index 2, and 4 items appended after 10. The
 * second checks that an empty last page shows the empty view with its loaded-empty text.
 */
package com.tg.component.ptr.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.component.R;
import com.tg.component.base.BaseFragment;
import com.tg.component.ptr.fragments.PageListDtoStatic;
import com.tg.component.recycler.adpter.BaseRecyclerAdapter;
import com.tg.component.recycler.holder.BaseRecyclerHolder;
import com.tg.component.views.CommonEmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler list fragment asks for its first page by itself, appends the next page on load-more
 * and shows its empty view for an empty page.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerFragmentTest {

    /**
     * The item view is always the TextView the adapter creates, so both bindData overloads only
     * set its text; the fragment argument goes unused.
     */
    public static class TextHolder extends BaseRecyclerHolder<String> {
        TextHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(String data) {
            ((TextView) itemView).setText(data);
        }

        @Override
        public void bindData(BaseFragment fragment, String data) {
            bindData(data);
        }
    }

    static class TextAdapter extends BaseRecyclerAdapter<String, TextHolder> {
        TextAdapter(Context context) {
            super(context);
        }

        @Override
        protected TextHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            // Each row is a bare TextView with no inflated layout, which is why the holder can
            // cast itemView.
            return new TextHolder(new TextView(parent.getContext()));
        }

        @Override
        protected void onBindBaseViewHolder(TextHolder holder, int position) {
            holder.bindData(getItem(position));
        }
    }

    /** Records the pages asked for: {pageIndex, countPerPage}; a refresh asks for page 0. */
    public static class PagesFragment extends PullToRefreshRecyclerFragment<String, TextHolder> {
        /**
         * Each entry is {pageIndex, countPerPage}, appended in call order; a refresh is recorded
         * with index 0.
         */
        final List<int[]> requests = new ArrayList<>();

        @Override
        protected BaseRecyclerAdapter<String, TextHolder> createRecyclerAdapter() {
            return new TextAdapter(getContext());
        }

        @Override
        protected void recyclerRefresh(int pageCount) {
            requests.add(new int[]{0, pageCount});
        }

        @Override
        protected void recyclerLoadMore(String pageKey, int pageIndex, int countPerPage) {
            requests.add(new int[]{pageIndex, countPerPage});
        }

        /**
         * Builds a page of count items named prefix plus index, for example "a0" to "a9" for count
         * 10, and passes it to onLoadSuccess as a loader would; last sets isLastPage.
         */
        void answer(String prefix, int count, boolean last) {
            PageListDtoStatic<String> page = new PageListDtoStatic<>();
            page.dataList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                page.dataList.add(prefix + i);
            }
            page.isLastPage = last;
            onLoadSuccess(page);
        }
    }

    private PagesFragment start(ActivityController<AppCompatActivity> controller) {
        PagesFragment fragment = new PagesFragment();
        // commitNow attaches the fragment synchronously; the idle after it runs the fragment's
        // posted work, which includes its first request.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void loadsTheFirstPageThenAppendsTheNextOnLoadMore() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PagesFragment fragment = start(controller);

        assertEquals(1, fragment.requests.size());
        assertEquals(0, fragment.requests.get(0)[0]);
        // The first request asks for 10 items per page.
        assertEquals(10, fragment.requests.get(0)[1]);
        fragment.answer("a", 10, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, fragment.getRecyclerView().getAdapter().getItemCount());
        // The empty view is hidden once a page holds items.
        assertEquals(View.GONE, fragment.getEmptyView().getVisibility());

        // Calls the load-more handler directly with the fragment's own refresh layout as its
        // argument.
        fragment.onLoadMore(fragment.getSmartRefresh());
        assertEquals(2, fragment.requests.size());
        // The test expects the page after the first to be requested with index 2.
        assertEquals(2, fragment.requests.get(1)[0]);
        fragment.answer("b", 4, true);
        shadowOf(Looper.getMainLooper()).idle();

        BaseRecyclerAdapter<String, TextHolder> adapter = fragment.getRecyclerAdapter();
        // 10 "a" items plus 4 "b" items make 14. "a9" at 9 and "b0" at 10 show that the new page
        // is appended after the old one, not swapped in for it.
        assertEquals(14, adapter.getItemCount());
        assertEquals("a9", adapter.getItem(9));
        assertEquals("b0", adapter.getItem(10));
        assertEquals("b3", adapter.getItem(13));
        controller.destroy();
    }

    @Test
    public void showsTheEmptyViewForAnEmptyPage() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        PagesFragment fragment = start(controller);

        // An empty page flagged as last: 0 items, isLastPage true.
        fragment.answer("a", 0, true);
        shadowOf(Looper.getMainLooper()).idle();

        CommonEmptyView emptyView = fragment.getEmptyView();
        assertEquals(0, fragment.getRecyclerAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        // The empty view's text is showing and holds the cube_views_load_more_loaded_empty string.
        assertEquals(View.VISIBLE, emptyView.getEmptyText().getVisibility());
        assertEquals(controller.get().getString(R.string.cube_views_load_more_loaded_empty),
                emptyView.getEmptyText().getText().toString());
        controller.destroy();
    }
}
