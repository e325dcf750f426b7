/*
 * After the list draws its rows, dispatchDraw gets the adapter's single header view and binds it
 * to the group of the first visible row. It then measures and lays out the header at the full list
 * width and draws it over the top. When the row after the first is the next group's header and
 * comes within the pinned header's height, the pinned header moves up by the overlap. Group clicks
 * are swallowed, so a tap never collapses a group.
 */
package com.tg.component.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups stay open and whose top group's header is drawn pinned at the
 * top, pushed up by the next group's header; the adapter supplies the header.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface PinnedHeaderAdapter {
        View getPinnedHeader();

        void bindPinnedHeader(View header, int groupPosition);
    }

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // No indicator arrow, since groups cannot be toggled by a tap.
        setGroupIndicator(null);
        // sections do not collapse
        setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // Nothing is pinned unless the adapter implements PinnedHeaderAdapter and there are rows
        // and groups.
        if (!(adapter instanceof PinnedHeaderAdapter) || getChildCount() == 0 || adapter.getGroupCount() == 0) {
            return;
        }
        // The first visible row may be a child row; its packed position still names its group.
        long first = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(first);
        if (getPackedPositionType(first) == PACKED_POSITION_TYPE_NULL || group < 0) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        View header = pinned.getPinnedHeader();
        pinned.bindPinnedHeader(header, group);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        // A fixed height in the header's params is used exactly; otherwise the header takes its
        // natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        int offset = 0;
        long next = getExpandableListPosition(getFirstVisiblePosition() + 1);
        if (getChildCount() > 1 && getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP) {
            int nextTop = getChildAt(1).getTop();
            // Example: with a 48px header and the next group's header top at 30px, the offset is
            // -18, so the pinned header moves up 18px. With the top at 60px the offset stays 0.
            offset = Math.min(0, nextTop - header.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }
}
