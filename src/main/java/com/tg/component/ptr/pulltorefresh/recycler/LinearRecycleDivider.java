/*
 * Draws a drawable divider between the items of a linear RecyclerView, either vertical or
 * horizontal. getItemOffsets reserves the divider's intrinsic thickness before every item except
 * position 0. onDraw paints the drawable beside each attached child. Both methods must read the
 * same orientation and size fields so the painted divider lines up with the reserved space.
 */
package com.tg.component.ptr.pulltorefresh.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tg.component.R;

public class LinearRecycleDivider extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final Drawable mDrawableDivider;
    private final int mDividerWidth;
    private final int mDividerHeight;

    public LinearRecycleDivider(Context context, int Orientation) {
        // Uses the shared recycler_divider drawable resource.
        this(context, Orientation, R.drawable.recycler_divider);
    }

    public LinearRecycleDivider(Context context, int Orientation, int dividerId) {
        // Resolves the resource id to a Drawable through ContextCompat, then delegates to the
        // Drawable constructor.
        this(ContextCompat.getDrawable(context, dividerId), Orientation);
    }

    public LinearRecycleDivider(Drawable drawableDivider, int orientation) {
        this.mOrientation = orientation;
        this.mDrawableDivider = drawableDivider;
        // Thickness comes from the drawable's intrinsic size: width is used for horizontal lists
        // and height for vertical ones.
        this.mDividerWidth = drawableDivider.getIntrinsicWidth();
        this.mDividerHeight = drawableDivider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 第一项之前不留分割线
        if (parent.getChildLayoutPosition(view) > 0) {
            // An orientation that is neither VERTICAL nor HORIZONTAL reserves no space here, and
            // onDraw draws nothing for it.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.top = mDividerHeight;
            } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                outRect.left = mDividerWidth;
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams rlv_params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int dividerLeft = parent.getPaddingLeft();
                int dividerRight = parent.getMeasuredWidth() - parent.getPaddingRight();
                // The divider ends at the child's top minus its bottom margin and is exactly one
                // divider tall. For example, intrinsic height 2, child top 100 and bottom margin 0
                // give bounds 98 to 100, spanning the list's width between its paddings.
                int dividerBottom = childView.getTop() - rlv_params.bottomMargin;
                int dividerTop = dividerBottom - mDividerHeight;
                mDrawableDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                mDrawableDivider.draw(c);
            } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // The same placement, turned sideways: the divider ends at the child's left edge
                // minus its right margin and spans the padded height.
                int dividerRight = childView.getLeft() - rlv_params.rightMargin;
                int dividerLeft = dividerRight - mDividerWidth;
                int dividerTop = parent.getPaddingTop();
                int dividerBottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

                mDrawableDivider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                mDrawableDivider.draw(c);
            }
        }
    }
}
