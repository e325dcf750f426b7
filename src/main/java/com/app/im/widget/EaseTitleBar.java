/*
 * Builds a vertical title bar from an inflated layout: a spacer row for the status bar sits above
 * a title row with a back icon and a title. Callers set the title, can size the spacer to the
 * status bar height, and color both rows through the overridden setBackgroundColor. Tapping the
 * back icon finishes the hosting Activity.
 */
package com.app.im.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.im.R;
import com.tg.component.utils.StatusBarUtil;

public class EaseTitleBar extends LinearLayout implements View.OnClickListener {
    private View statusBar;
    private RelativeLayout titleBar;
    private ImageView ivBack;
    private TextView tvTitle;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the three-argument constructor calls this, and the other two chain into it, so
        // every way of building the bar inflates the layout.
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.ease_widget_title_bar, this);
        statusBar = findViewById(R.id.ease_status_bar);
        titleBar = findViewById(R.id.ease_title_bar);
        ivBack = findViewById(R.id.ease_iv_back);
        tvTitle = findViewById(R.id.ease_tv_title);

        ivBack.setOnClickListener(this);
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void hasStatusBar(boolean hasStatusBar) {
        if (hasStatusBar) {
            if (statusBar != null) {
                ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                // A false argument leaves the spacer at whatever height the layout gives it.
                layoutParams.height = StatusBarUtil.getStatusHeight(getContext());
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (statusBar != null) {
            statusBar.setBackgroundColor(color);
        }
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ease_iv_back) {
            // If the context is not itself an Activity, such as a wrapper around one, the tap does
            // nothing.
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
