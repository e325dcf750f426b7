/*
 * A centred tip dialog with a title, an optional image, content text, a close icon and one confirm
 * button. The constructor sizes the window and binds the views. Callers then chain the setters,
 * each of which returns the dialog, before calling show. Touching outside does not cancel it.
 */
package com.valvabex.cn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tg.component.utils.DensityUtils;
import com.valvabex.cn.R;

public class CommonTipDialog extends Dialog {

    private TextView mDialogTitle, mDialogContent;
    private Button mDialogButton;
    private ImageView mDialogImage, mDialogClose;

    /**
     * Read once in the constructor, after field initialisers have run. On a 1080-pixel-wide screen
     * the window is (int)(1080 × 0.85) = 918 pixels wide.
     */
    private float widthScale = 0.85f;

    public CommonTipDialog(@NonNull Context context) {
        super(context, R.style.MyWidget_CustomDialog);
        setContentView(R.layout.dialog_common_tip);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (DensityUtils.getScreenWidth(getContext()) * widthScale);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mDialogClose = findViewById(R.id.dialog_close);
        mDialogTitle = findViewById(R.id.dialog_title);
        mDialogImage = findViewById(R.id.dialog_image);
        mDialogContent = findViewById(R.id.dialog_content);
        mDialogButton = findViewById(R.id.dialog_button);
        mDialogClose.setOnClickListener(view -> dismiss());
    }

    public CommonTipDialog setTitle(String title) {
        // findViewById returns null when the layout lacks the id, so each setter becomes a no-op
        // instead of throwing.
        if (mDialogTitle != null) {
            mDialogTitle.setText(title);
        }
        return this;
    }

    public CommonTipDialog setContent(CharSequence content) {
        if (mDialogContent != null) {
            mDialogContent.setText(content);
        }
        return this;
    }

    public CommonTipDialog setImageResource(int resId) {
        if (mDialogImage != null) {
            mDialogImage.setImageResource(resId);
        }
        return this;
    }

    /**
     * Expects a View visibility constant, for example View.GONE to drop the image and its space.
     */
    public CommonTipDialog setImageVisibility(int visible) {
        if (mDialogImage != null) {
            mDialogImage.setVisibility(visible);
        }
        return this;
    }

    public CommonTipDialog setConfirmClickListener(String text, View.OnClickListener listener) {
        if (mDialogButton != null) {
            mDialogButton.setText(text);
            // The caller's listener runs first, then the dialog always dismisses, so callers need
            // not close it themselves. With a null listener the button only closes the dialog.
            mDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
        return this;
    }
}
