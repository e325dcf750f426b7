/*
 * Gives each grid cell left and right offsets that sum to the same amount in every column, so all
 * columns keep the same width while the gap between neighbours is always the full spacing; every
 * row after the first also gets the spacing above it.
 */
package com.valvabex.cn.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: spacing between columns and between rows, none at the
 * outer edges.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpacing;

    public GridSpaceItemDecoration(int spanCount, int spacing) {
        this.mSpanCount = spanCount;
        this.mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that no longer has an adapter position (NO_POSITION, -1) is left with the offsets
        // it was given.
        if (position < 0) return;
        int column = position % mSpanCount;
        // With 3 columns and spacing 12: column 0 gets 0 and 8, column 1 gets 4 and 4, column 2
        // gets 8 and 0, so each cell loses 8 and each gap is 8+4=12.
        outRect.left = column * mSpacing / mSpanCount;
        outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        outRect.top = position >= mSpanCount ? mSpacing : 0;
    }
}
