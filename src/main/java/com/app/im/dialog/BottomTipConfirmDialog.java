/*
 * Shows a full-width bottom sheet with a title, a confirm button and a cancel button, built from a
 * fixed layout in the constructor. Callers then chain the setters for texts and listeners. Either
 * button dismisses the dialog. The confirm path first runs the click listener and sets a flag, and
 * the caller's dismiss listener is forwarded only while that flag is unset.
 */
package com.app.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.im.R;
import com.tg.component.utils.DensityUtils;

public class BottomTipConfirmDialog extends Dialog {

    private TextView titleTv, postTv, clearTv;
    /**
     * Once set to true, it stays true for the life of this dialog instance.
     */
    private boolean isClickPostBtn = false;

    private View.OnClickListener clickListener;
    private OnDismissListener onDismissListener;

    /**
     * The order matters: settings and initView run after setContentView so that the window and
     * views exist, and setOnClick needs the views that initView looked up.
     */
    public BottomTipConfirmDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
        setContentView(R.layout.dialog_bottom_delete_friend);
        settings();
        initView();
        setOnClick();
    }

    private void setOnClick() {
        postTv.setOnClickListener(v -> {
            if (clickListener != null) {
                // The flag is set only when a listener exists, so confirming without one still
                // lets the dismiss listener fire.
                isClickPostBtn = true;
                clickListener.onClick(v);
            }
            dismiss();
        });
        clearTv.setOnClickListener(v -> dismiss());
        // 点击确认按钮关闭时不回调dismiss监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null && !isClickPostBtn) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        postTv = findViewById(R.id.postTv);
        clearTv = findViewById(R.id.clearTv);
    }

    private void settings() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Width is the full screen width from DensityUtils, and bottom gravity pins the sheet to
        // the lower edge.
        wl.width = DensityUtils.getScreenWidth(getContext()) * 1;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);


    }

    public BottomTipConfirmDialog setPostOnclick(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public BottomTipConfirmDialog setDismissListener(OnDismissListener dismissListener) {
        onDismissListener = dismissListener;
        return this;
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence): a String argument selects
     * this version, which writes the layout's title view and returns the dialog for chaining.
     */
    public BottomTipConfirmDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public BottomTipConfirmDialog setPostText(String postText) {
        postTv.setText(postText);
        return this;
    }

    public BottomTipConfirmDialog setCancelText(String cancelText) {
        clearTv.setText(cancelText);
        return this;
    }
}
