/*
 * Cycles through a list of child views on a fixed 3000 ms flip interval, with in and out
 * animations loaded from resources, and reports taps with the index of the tapped view.
 */
package com.tg.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.tg.component.R;

import java.util.List;

/**
 * view轮播控件
 */
public class UPMarqueeView extends ViewFlipper {
    private final boolean isSetAnimDuration = false;
    private final int interval = 3000;
    private final int animDuration = 500;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.mobile_dialog_in_from_bottom);
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.mobile_dialog_out_from_bottom);
        setOutAnimation(animOut);
    }

    public void setViews(List<View> views) {
        // A null or empty list leaves the current children and flipping as they are.
        if (views == null || views.size() == 0)
            return;

        removeAllViews();

        for (int i = 0; i < views.size(); i++) {
            // Copied into a final local so that each click lambda keeps its own index.
            final int position = i;
            views.get(i).setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, views.get(position));
                }
            });
            // addView throws if a view already has a parent, so the views passed in must be
            // detached or new.
            addView(views.get(i));
        }
        // Flipping starts again on every call, after the children are replaced.
        startFlipping();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
