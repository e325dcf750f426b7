/*
 * Places a PullToRefreshExpandListFragment with the section index turned on into a bare activity,
 * and gives it three sections, A, B and C, of four rows each through onLoadSuccess. It then finds
 * the SectionIndexView in the fragment's view tree and sends it synthetic touch events at letter
 * rows worked out from its height and the text_size_20 dimension. After each event it idles and
 * reads which group sits at the top of the list. NamesAdapter builds headers and rows as plain
 * TextViews; NamesFragment counts refresh calls and ignores load-more.
 */
package com.tg.component.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.component.R;
import com.tg.component.ptr.fragments.PageListDto;
import com.tg.component.ptr.fragments.PullToRefreshAdapter;
import com.tg.component.ptr.pulltorefresh.PullToRefreshExpandListFragment;
import com.tg.component.ptr.pulltorefresh.adapter.SectionExpandableListAdapter;
import com.tg.component.ptr.pulltorefresh.baseBean.SectionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The index bar of a sectioned list: touching a letter shows it in the overlay and brings its
 * section to the top of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionIndexViewTest {

    /**
     * Headers show the section name from mDatas, and rows show the child string; both are
     * TextViews built from mInflater's context.
     */
    static class NamesAdapter extends SectionExpandableListAdapter<String> {
        NamesAdapter(PinnedHeaderExpandableListView listView, Context context) {
            super(listView, context);
        }

        @Override
        protected View newHeader() {
            return new TextView(mInflater.getContext());
        }

        @Override
        protected void bindHeader(View header, int groupPosition) {
            ((TextView) header).setText(mDatas.get(groupPosition).getName());
        }

        @Override
        protected View newView(ViewGroup parent) {
            TextView row = new TextView(mInflater.getContext());
            // A fixed height of 80 pixels gives every row a definite size when the list is laid
            // out.
            row.setHeight(80);
            return row;
        }

        @Override
        protected void bindView(View view, int groupPosition, int childPosition, boolean isLastChild) {
            ((TextView) view).setText((String) getChild(groupPosition, childPosition));
        }
    }

    public static class NamesFragment extends PullToRefreshExpandListFragment<SectionBean<String>> {
        /**
         * Counts calls to refresh; the test expects exactly 1 once the fragment is shown.
         */
        int refreshes;

        @Override
        protected boolean shouldUseSectionIndex() {
            return true;
        }

        @Override
        protected PullToRefreshAdapter onCreateAdapter(Context context) {
            // The cast relies on the fragment's list view being a PinnedHeaderExpandableListView,
            // which the adapter needs for its pinned headers.
            return new NamesAdapter((PinnedHeaderExpandableListView) getListView(), context);
        }

        @Override
        protected void refresh(int countPerPage) {
            refreshes++;
        }

        @Override
        protected void loadMore(String pageKey, int pageIndex, int countPerPage) {
        }
    }

    @Test
    public void touchedLetterSelectsItsSection() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NamesFragment fragment = new NamesFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // the fragment starts its first refresh by itself, shortly after it is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms of looper time is enough for the fragment's own first refresh, and it happens
        // only once.
        assertEquals(1, fragment.refreshes);

        PageListDto<SectionBean<String>> page = new PageListDto<>();
        page.dataList = new ArrayList<>();
        // Three sections named "A", "B" and "C", each with four rows such as "A1" to "A4".
        for (String letter : new String[]{"A", "B", "C"}) {
            SectionBean<String> section = new SectionBean<>();
            section.name = letter;
            section.items = new ArrayList<>(Arrays.asList(letter + "1", letter + "2", letter + "3", letter + "4"));
            page.dataList.add(section);
        }
        fragment.onLoadSuccess(page);
        shadowOf(Looper.getMainLooper()).idle();

        SectionIndexView index = find(fragment.requireView());
        assertNotNull(index);
        // The index must be laid out with a real height, because the touch positions below are
        // worked out from it.
        assertTrue(index.getHeight() > 0);
        // The test assumes each letter row is as tall as text_size_20 and that the three rows are
        // centred. For example, a height of 600 and a row of 60 give top = (600 - 180) / 2 = 210.
        float row = activity.getResources().getDimensionPixelSize(R.dimen.text_size_20);
        float top = (index.getHeight() - row * 3) / 2;

        ExpandableListView list = fragment.getListView();
        // The horizontal middle of the index, so every touch lands inside its width.
        float x = index.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();

        // "B", the second row of the index
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, top + row * 1.5f, 0));
        // ACTION_DOWN puts the index into its touched state.
        assertTrue(index.isUnderTouch());
        // idle runs any work the touch posted before the list's top is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first visible flat position maps to a packed position whose group is 1, the "B"
        // section.
        assertEquals(1, ExpandableListView.getPackedPositionGroup(
                list.getExpandableListPosition(list.getFirstVisiblePosition())));

        // sliding up to "A"
        index.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, top + row * 0.5f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ExpandableListView.getPackedPositionGroup(
                list.getExpandableListPosition(list.getFirstVisiblePosition())));

        // ACTION_UP ends the gesture and clears the touched state.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, top + row * 0.5f, 0));
        assertFalse(index.isUnderTouch());
    }

    /**
     * Searches depth-first in pre-order and returns the first SectionIndexView found, or null if
     * there is none.
     */
    private static SectionIndexView find(View view) {
        if (view instanceof SectionIndexView) {
            return (SectionIndexView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SectionIndexView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
