/*
 * Inflates web_error_layout into itself and uses one click handler for both the whole view and the
 * refresh button when there is one. The handler calls the listener only when one is set.
 */
package com.tg.component.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tg.component.R;

/**
 * "Failed to load" message with a retry button; a click anywhere on it asks the listener to
 * load again.
 */
public class WebErrorView extends LinearLayout {

    public interface WebErrorViewClickListener {
        void onRefreshClicked();
    }

    private WebErrorViewClickListener mListener;

    public WebErrorView(Context context) {
        this(context, null);
    }

    public WebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
        // Inflated with this view as root, so the layout's views become children of this
        // LinearLayout.
        inflate(context, R.layout.web_error_layout, this);
        OnClickListener retry = v -> {
            if (mListener != null) {
                mListener.onRefreshClicked();
            }
        };
        setOnClickListener(retry);
        View refresh = findViewById(R.id.refresh);
        // The layout may lack a refresh view; then only a click on the view itself retries.
        if (refresh != null) {
            refresh.setOnClickListener(retry);
        }
    }

    public void setErrorViewClickListener(WebErrorViewClickListener listener) {
        mListener = listener;
    }
}
