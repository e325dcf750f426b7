/*
 * Builds a confirm dialog with a title, a message, and cancel and OK buttons, whose window width
 * is a fraction of the screen width. The constructor inflates the layout, applies the width and
 * then binds the views, so the setters work as soon as the dialog exists. setWidthScale re-applies
 * the window size immediately. Each click setter relabels its button and installs a handler that
 * runs the caller's listener, if any, before dismissing the dialog.
 */
package com.tg.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tg.component.R;
import com.tg.component.utils.DensityUtils;

public class Common2Dialog extends Dialog {
    private TextView mTitle;
    private TextView mContent;
    private Button mBtnCancel;
    private Button mBtnSubmit;
    /**
     * Fraction of the screen width used for the window; setWidthScale accepts only values from 0.5
     * to 1.0 and ignores anything else.
     */
    private float widthScale = 0.8F;
    private final Context mContext;


    public Common2Dialog(Context context) {
        super(context, R.style.MyWidget_CustomDialog);
        this.mContext = context;
        setContentView(R.layout.common_dialog_2);
        setLayoutParams();
        initView();
    }

    private void setLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080 px wide screen at the default 0.8 gives an 864 px wide window; the
        // cast drops any fraction.
        lp.width = (int) (DensityUtils.getScreenWidth(getContext()) * widthScale);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnSubmit = findViewById(R.id.btn_submit);
    }

    /**
     * 设置弹框宽度比例
     *
     * @param widthScale 宽度比例，0.5~1.0
     */
    public void setWidthScale(float widthScale) {
        //若宽度比例小于0.5或大于1.0，保持原值
        this.widthScale = widthScale < 0.5f || widthScale > 1f ? this.widthScale : widthScale;
        // Resizes the window right away, so a call after show still takes effect; an out-of-range
        // value such as 0.3 leaves the old scale and simply re-applies it.
        setLayoutParams();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (null != mTitle) {
            mTitle.setText(title);
        }
    }

    public void setMessage(CharSequence content) {
        if (null != mContent) {
            mContent.setText(content);
        }
    }


    public void setCancelBtnVisible(boolean visibility) {
        if (null != mBtnCancel) {
            // GONE rather than INVISIBLE, so the hidden cancel button takes no space in the
            // layout.
            mBtnCancel.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void setCancelClickListener(CharSequence txt, final View.OnClickListener listener) {
        if (null != mBtnCancel) {
            mBtnCancel.setText(txt);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first, and the dialog is dismissed whether or not
                    // one was given, so passing null gives a plain close button.
                    if (null != listener)
                        listener.onClick(v);
                    dismiss();
                }
            });
        }
    }

    public void setOkClickListener(CharSequence txt, final View.OnClickListener listener) {
        if (null != mBtnSubmit) {
            mBtnSubmit.setText(txt);
            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onClick(v);
                    dismiss();
                }
            });
        }
    }

    public void setCancelClickListener(int txtId, final View.OnClickListener listener) {
        if (null != mBtnCancel) {
            // Same as the CharSequence overload, but the label comes from a string resource id.
            mBtnCancel.setText(txtId);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onClick(v);
                    dismiss();
                }
            });
        }
    }

    public void setOkClickListener(int txtId, final View.OnClickListener listener) {
        if (null != mBtnSubmit) {
            // Same as the CharSequence OK overload, but the label comes from a string resource id;
            // the dialog is still dismissed after the listener.
            mBtnSubmit.setText(txtId);
            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onClick(v);
                    dismiss();
                }
            });
        }
    }
}
