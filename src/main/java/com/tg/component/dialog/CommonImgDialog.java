/*
 * Shows a dialog built around an image with a single confirm button. The constructor binds the
 * views; setImageUrl passes the address to the shared Glide helper to fill the image view, and
 * setConfirmButton sets the label and click handler.
 */
package com.tg.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tg.component.R;
import com.tg.component.glide.GlideUtils;
import com.tg.component.views.CommonButton;

public class CommonImgDialog extends Dialog {
    private final ImageView mIvContent;
    private final CommonButton mIvDialogBtn;
    private final ImageView mIvBtnClose;
    private final LinearLayout mCloseLayout;


    public CommonImgDialog(Context context) {
        super(context, R.style.MyWidget_CustomDialog);
        setContentView(R.layout.common_img_dialog);
        mIvContent = (ImageView) findViewById(R.id.iv_content);
        mIvDialogBtn = (CommonButton) findViewById(R.id.iv_dialog_btn);
        mIvBtnClose = (ImageView) findViewById(R.id.iv_btn_close);
        mCloseLayout = (LinearLayout) findViewById(R.id.close_layout);
    }

    /**
     * 加载内容图片
     */
    public void setImageUrl(String resource) {
        if (mIvContent != null) {
            GlideUtils.loadImageBySignature(getContext(), resource, mIvContent);
        }
    }

    public void setConfirmButton(CharSequence txt, final View.OnClickListener listener) {
        if (null != mIvDialogBtn) {
            // An empty or null label keeps the button's current text.
            if (!TextUtils.isEmpty(txt)) {
                mIvDialogBtn.setText(txt);
            }
            // The handler only forwards the click and does not dismiss, so the caller closes the
            // dialog itself if needed.
            mIvDialogBtn.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(view);
                }
            });
        }
    }
}
