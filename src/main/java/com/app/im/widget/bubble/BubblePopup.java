/*
 * Builds a new row of TextViews and a new PopupWindow on each showDown, then measures the row to
 * learn its size before choosing screen coordinates from the anchor's on-screen rectangle.
 * Colours, labels and margins are read while building, so changing them affects only the next
 * showDown. Taps go through dispatch, which picks the listener method by comparing the tapped
 * label with string resources.
 */
package com.app.im.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.im.R;
import com.app.im.intenface.OnItemActionClickListener;
import com.tg.component.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press menu of a chat message: one row of action labels in a rounded bubble, shown below
 * the anchor (above it when there is no room below), kept the given margins away from the screen
 * edges. A tap on a label calls the listener method of that action with the label and its index.
 */
public class BubblePopup {

    private final Context mContext;
    private final List<String> mList = new ArrayList<>();
    private OnItemActionClickListener<String> mActionClickListener;
    /**
     * Window from the latest showDown; dismiss acts only on it and does nothing before the first
     * show.
     */
    private PopupWindow mPopupWindow;
    /**
     * Minimum gap in px from the left and right screen edges; 0 until set.
     */
    private int mLeftRightMinMargin;
    /**
     * Minimum gap in px from the top and bottom screen edges; 0 until set.
     */
    private int mTopBottomMinMargin;
    private int mBackgroundColor = Color.WHITE;
    private int mTextColor = Color.parseColor("#333333");

    public BubblePopup(Context context) {
        mContext = context;
    }

    /**
     * Dark bubble with white labels, as used on chat messages.
     */
    public void setChatPopup() {
        mBackgroundColor = Color.parseColor("#E6333333");
        mTextColor = Color.WHITE;
    }

    /**
     * Copies the labels; their order is the button order and gives the index passed to the
     * listener.
     */
    public void setList(List<String> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
    }

    public void setPopupLeftRightMinMargin(int margin) {
        mLeftRightMinMargin = margin;
    }

    public void setPopupTopBottomMinMargin(int margin) {
        mTopBottomMinMargin = margin;
    }

    public void setActionClickListener(OnItemActionClickListener<String> listener) {
        mActionClickListener = listener;
    }

    public void showDown(View anchor) {
        if (anchor == null || mList.isEmpty()) {
            return;
        }
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBackgroundColor);
        background.setCornerRadius(DensityUtils.dip2px(mContext, 6));
        content.setBackground(background);
        int padding = DensityUtils.dip2px(mContext, 12);
        for (int i = 0; i < mList.size(); i++) {
            final String label = mList.get(i);
            final int index = i;
            TextView item = new TextView(mContext);
            item.setText(label);
            item.setTextColor(mTextColor);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            // index is the label's position in mList when the menu was built.
            item.setOnClickListener(v -> dispatch(label, index));
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // UNSPECIFIED lets the row take its natural size, which the placement below needs before
        // the window is on screen.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        // Focusable, so the window takes input while shown; the transparent drawable leaves only
        // the rounded content background visible.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        int screenWidth = DensityUtils.getScreenWidth(mContext);
        int screenHeight = DensityUtils.getScreenHeight(mContext);

        int x = rect.centerX() - width / 2;
        // Centred on the anchor, then clamped between the side margins. Example: screen 1080,
        // margin 30, width 400, anchor centre 1000 gives 800, capped at 1080 - 30 - 400 = 650.
        x = Math.max(mLeftRightMinMargin, Math.min(x, screenWidth - mLeftRightMinMargin - width));
        x = Math.max(0, x);
        int y;
        // Below when it fits above the bottom margin, else above when it clears the top margin.
        // Example: screen 2000, margin 100, height 150, anchor bottom 1700 gives 1850 <= 1900, so
        // y = 1700; with bottom 1800 and top 1500, y = 1500 - 150 = 1350.
        if (rect.bottom + height <= screenHeight - mTopBottomMinMargin) {
            y = rect.bottom;
        } else if (rect.top - height >= mTopBottomMinMargin) {
            y = rect.top - height;
        } else {
            // The anchor fills the screen: show in the middle of its visible part.
            int top = Math.max(rect.top, mTopBottomMinMargin);
            int bottom = Math.min(rect.bottom, screenHeight - mTopBottomMinMargin);
            y = (top + bottom - height) / 2;
        }
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void dispatch(String label, int index) {
        OnItemActionClickListener<String> listener = mActionClickListener;
        // Without a listener the tap does nothing.
        if (listener == null) {
            return;
        }
        // Labels are matched by text against string resources and the first match wins; a label
        // equal to none of them calls nothing, so menu labels must be these same strings.
        if (label.equals(mContext.getString(R.string.action_copy))) {
            listener.onCopy(label, index);
        } else if (label.equals(mContext.getString(R.string.action_recall))) {
            listener.onRecall(label, index);
        } else if (label.equals(mContext.getString(R.string.action_forward))) {
            listener.onForward(label, index);
        } else if (label.equals(mContext.getString(R.string.action_collect))) {
            listener.onCollect(label, index);
        } else if (label.equals(mContext.getString(R.string.action_delete))) {
            listener.onDelelte(label, index);
        } else if (label.equals(mContext.getString(R.string.action_reply))) {
            listener.onReply(label, index);
        } else if (label.equals(mContext.getString(R.string.action_multi_select))) {
            listener.onMultiSelected(label, index);
        }
    }
}
