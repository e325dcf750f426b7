/*
 * Shows a connection state as a label and a spinner, driven by an integer status code. setStatus
 * stores the code and maps it to the spinner's visibility and the label's text. getStatus returns
 * the last code stored.
 */
package com.app.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.im.R;

public class SocketStatusView extends LinearLayout {

    private ProgressBar mProgressBar;
    private TextView mTvStatus;
    /**
     * The field starts at 0, but the views keep their layout defaults until setStatus is first
     * called.
     */
    private int mStatus = 0;

    public SocketStatusView(Context context) {
        this(context, null);
    }

    public SocketStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocketStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This attaches the layout's views to this view, so initView can find them.
        inflate(context, R.layout.layout_socket_status, this);
        initView();
    }

    private void initView() {
        mProgressBar = findViewById(R.id.progress_bar);
        mTvStatus = findViewById(R.id.tv_status);
    }

    public void setStatus(int status) {
        // The code is stored before the null check, so getStatus reports it even when the views
        // are missing.
        mStatus = status;
        if (mProgressBar != null && mTvStatus != null) {
            switch (status) {
                // The spinner shows only for codes 1 and 3. Codes 4 and 5 hide it and blank the
                // label.
                case 0:
                    mProgressBar.setVisibility(GONE);
                    mTvStatus.setText("未连接");
                    break;
                case 1:
                    mProgressBar.setVisibility(VISIBLE);
                    mTvStatus.setText("连接中");
                    break;
                case 2:
                    mProgressBar.setVisibility(GONE);
                    mTvStatus.setText("已连接");
                    // A runnable posted to the label's queue blanks the connected label 500 ms
                    // later.
                    mTvStatus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTvStatus.setText("");
                        }
                    }, 500);
                    break;
                case 3:
                    mProgressBar.setVisibility(VISIBLE);
                    mTvStatus.setText("收取中");
                    break;
                case 4:
                    mProgressBar.setVisibility(GONE);
                    mTvStatus.setText("");
                    break;
                case 5:
                    mProgressBar.setVisibility(GONE);
                    mTvStatus.setText("");
                    break;
                // Any other code is still stored but leaves the display unchanged.
                default:
                    break;
            }
        }
    }

    public int getStatus() {
        return mStatus;
    }
}
