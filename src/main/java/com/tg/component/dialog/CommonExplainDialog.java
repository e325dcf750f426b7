/*
 * Shows an explanatory dialog with a title, a message, an optional look-more link and up to two
 * buttons. These parts start in whatever state the layout gives them and are revealed one by one
 * as their setters are called. All views are bound once in the constructor, so every setter can be
 * called before or after show. Each button setter shows the button panel and the divider. It then
 * installs either a wrapper that dismisses and forwards the click, or, when no listener is passed,
 * a default handler that cancels the dialog.
 */
package com.tg.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.component.R;
import com.tg.component.utils.ViewUtils;
import com.tg.component.views.CommonButton;

public class CommonExplainDialog extends Dialog {
    private final TextView mTitleView;
    private final TextView mMsgView;
    private final CommonButton mBtnCancel;
    private final CommonButton mBtnOk;
    private final LinearLayout mContentHolder;
    private final LinearLayout mLayoutButtons;
    private final View mCancelBtnDivider;
    private final TextView mLookMore;

    public CommonExplainDialog(Context context) {
        super(context, R.style.MyWidget_CustomDialog);
        setContentView(R.layout.explain_dialog);

        mTitleView = (TextView) findViewById(R.id.title);
        mContentHolder = (LinearLayout) findViewById(R.id.content_holder);
        mMsgView = (TextView) findViewById(R.id.message);
        mLookMore = findViewById(R.id.look_more);
        mLayoutButtons = (LinearLayout) findViewById(R.id.btn_panel);
        mCancelBtnDivider = findViewById(R.id.cancel_btn_divider);
        mBtnCancel = (CommonButton) findViewById(R.id.btn_cancel);
        mBtnOk = (CommonButton) findViewById(R.id.btn_ok);
    }

    @Override
    public void setTitle(int titleId) {
        // Setting a title also reveals the divider under the title bar; the CharSequence overload
        // does the same.
        findViewById(R.id.titlebar_panel_divider).setVisibility(View.VISIBLE);
        mTitleView.setText(titleId);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        findViewById(R.id.titlebar_panel_divider).setVisibility(View.VISIBLE);
        mTitleView.setText(title);
    }

    public void setMessage(int msgId) {
        // Resolves the id to text and goes through the CharSequence overload, so the message and
        // its holder are made visible too.
        setMessage(getContext().getString(msgId));
    }

    public void setMessage(CharSequence msg) {
        mMsgView.setText(msg);
        mMsgView.setVisibility(View.VISIBLE);
        mContentHolder.setVisibility(View.VISIBLE);
    }

    public TextView getLookMore() {
        return mLookMore;
    }

    public void setLookMore(int more) {
        mLookMore.setVisibility(View.VISIBLE);
        ViewUtils.setTextViewFlags(mLookMore);
        // Only a positive value is treated as a string resource id; 0 or less keeps the layout's
        // own text while the link is still shown.
        if (more > 0) {
            mLookMore.setText(more);
        }
    }

    private void showButtonPanel() {
        mLayoutButtons.setVisibility(View.VISIBLE);
    }

    public void setCancelBtn(int txt, View.OnClickListener clickListener) {
        showButtonPanel();
        mCancelBtnDivider.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        // A txt of 0 or less keeps the button's existing label.
        if (txt > 0) {
            mBtnCancel.setText(txt);
        }
        if (null != clickListener) {
            mBtnCancel.setOnClickListener(new ExternalListener(clickListener));
        } else {
            // Without a listener the button cancels the dialog, which, unlike dismiss, also fires
            // any cancel listener set on it.
            mBtnCancel.setOnClickListener(new CloseListener());
        }
    }

    public void setOkBtn(int txt, View.OnClickListener clickListener) {
        showButtonPanel();
        // The same divider is shown by both button setters, so calling either one reveals it.
        mCancelBtnDivider.setVisibility(View.VISIBLE);
        mBtnOk.setVisibility(View.VISIBLE);
        if (txt > 0) {
            mBtnOk.setText(txt);
        }
        if (null != clickListener) {
            mBtnOk.setOnClickListener(new ExternalListener(clickListener));
        } else {
            mBtnOk.setOnClickListener(new CloseListener());
        }
    }

    private class ExternalListener implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public ExternalListener(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed before the caller's listener runs.
            dismiss();
            mListener.onClick(v);
        }

    }

    private class CloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancel();
        }
    }
}
