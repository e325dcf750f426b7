/*
 * Builds in code a centred vertical column of spinner, image and text, plus a full-size error view
 * stacked on top. The show methods switch between loading, empty and error purely by visibility,
 * and each one also makes the whole view visible. The loading and empty states share one image,
 * which setImage alone fills, either through Glide as a gif or as a plain resource. The empty text
 * is set apart from the show methods and keeps its value and visibility across state changes.
 */
package com.tg.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

/**
 * What a list shows instead of its items: loading (a spinner or an image), empty (an image and a
 * text) or the error view with its retry button.
 */
public class CommonEmptyView extends FrameLayout {

    /**
     * Holds the spinner, image and text, and is hidden as a whole in the error state.
     */
    private final LinearLayout mContent;
    private final ImageView mImage;
    private final ProgressBar mProgress;
    private final TextView mEmptyText;
    private final WebErrorView mErrorView;
    /**
     * Read only by showLoading(int), so it must be set before the call it should affect.
     */
    private boolean mLoadingGif;

    public CommonEmptyView(Context context) {
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER_HORIZONTAL);

        mProgress = new ProgressBar(context);
        mContent.addView(mProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        mContent.addView(mImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mEmptyText = new TextView(context);
        mEmptyText.setGravity(Gravity.CENTER);
        mEmptyText.setTextColor(0xff999999);
        mEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 12dp converted to pixels for this screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mEmptyText.setPadding(padding, padding, padding, padding);
        mContent.addView(mEmptyText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Centred by default; setMarginTop replaces this gravity.
        addView(mContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mErrorView = new WebErrorView(context);
        mErrorView.setVisibility(GONE);
        // Added after the content, so when shown it lies above it and fills the view.
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getEmptyText() {
        return mEmptyText;
    }

    public WebErrorView getErrorView() {
        return mErrorView;
    }

    /** The text under the image; null or empty hides it. */
    public void setEmptyText(String text) {
        mEmptyText.setText(text);
        mEmptyText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setEmptyTextColor(int colorResId) {
        mEmptyText.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setEmptyImageResource(int resId) {
        setImage(resId, false);
    }

    public void setLoadingGif(boolean gif) {
        mLoadingGif = gif;
    }

    public void showLoading() {
        showLoading(-1);
    }

    /** Shows the loading state: the image resId (animated when set as a gif), or a spinner for -1. */
    public void showLoading(int resId) {
        setVisibility(VISIBLE);
        mErrorView.setVisibility(GONE);
        mContent.setVisibility(VISIBLE);
        // With -1 the spinner shows and the image is hidden; any other id puts the image in the
        // spinner's place.
        mProgress.setVisibility(resId == -1 ? VISIBLE : GONE);
        if (resId == -1) {
            mImage.setVisibility(GONE);
        } else {
            setImage(resId, mLoadingGif);
        }
    }

    /** Shows the empty state with the image resId (none for -1) and the empty text. */
    public void showEmpty(int resId) {
        setVisibility(VISIBLE);
        mErrorView.setVisibility(GONE);
        mContent.setVisibility(VISIBLE);
        // The empty text is left as it is, so it shows whatever setEmptyText last set.
        mProgress.setVisibility(GONE);
        if (resId == -1) {
            mImage.setVisibility(GONE);
        } else {
            setImage(resId, false);
        }
    }

    public void showError() {
        setVisibility(VISIBLE);
        // Only the column is hidden. The spinner and image keep their visibility until the next
        // show call sets them.
        mContent.setVisibility(GONE);
        mErrorView.setVisibility(VISIBLE);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the view is attached it has no params, so a match-parent width is assumed.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Puts the content at the top, marginTop below it, instead of in the middle. */
    public void setMarginTop(int marginTop) {
        // This cast holds because the constructor added mContent with FrameLayout params.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = marginTop;
        mContent.setLayoutParams(lp);
    }

    private void setImage(int resId, boolean gif) {
        mImage.setVisibility(VISIBLE);
        if (gif) {
            Glide.with(getContext()).asGif().load(resId).into(mImage);
        } else {
            mImage.setImageResource(resId);
        }
    }
}
