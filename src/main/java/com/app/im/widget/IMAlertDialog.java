/*
 * Shows a centered confirm dialog with a title, a description and two buttons. It takes 80% of the
 * display width, and back or an outside tap closes it. Callers chain setTitle and setContent, then
 * set each button's text and listener. Both buttons go through one wrapper that calls the listener
 * and then dismisses.
 */
package com.app.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.im.R;

public class IMAlertDialog extends Dialog {

    private TextView dialogTitleTv;
    private TextView dialogDescTv;
    private Button dialogCancelBt;
    private Button dialogSureBt;

    public IMAlertDialog(Context context) {
        this(context, R.style.commonDialogStyle);
    }

    public IMAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_im_alert);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        Point size = new Point();
        // Example: a display 1080 pixels wide gives a window 864 pixels wide, and the height wraps
        // the content.
        window.getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x * 0.8f;
        window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // This must run after setContentView, since the lookups search the content view set above.
        initView();
    }

    private void initView() {
        dialogTitleTv = findViewById(R.id.dialog_title_tv);
        dialogDescTv = findViewById(R.id.dialog_desc_tv);
        dialogCancelBt = findViewById(R.id.dialog_cancel_bt);
        dialogSureBt = findViewById(R.id.dialog_sure_bt);
    }

    /**
     * If the view was not found, the text is skipped. Returning this lets calls chain, e.g.
     * setTitle(a).setContent(b).
     */
    public IMAlertDialog setTitle(String title) {
        if (dialogTitleTv != null) {
            dialogTitleTv.setText(title);
        }
        return this;
    }

    public IMAlertDialog setContent(String content) {
        if (dialogDescTv != null) {
            dialogDescTv.setText(content);
        }
        return this;
    }

    /**
     * Dismisses when the button is tapped, after the listener runs; the listener itself does not
     * dismiss.
     */
    public void setLeftOnClick(String text, View.OnClickListener listener) {
        if (dialogCancelBt != null) {
            dialogCancelBt.setText(text);
            dialogCancelBt.setOnClickListener(dismissing(listener));
        }
    }

    /**
     * This uses the same wrapper as the left button, so a null listener still gives a button that
     * dismisses the dialog.
     */
    public void setRightOnClick(String text, View.OnClickListener listener) {
        if (dialogSureBt != null) {
            dialogSureBt.setText(text);
            dialogSureBt.setOnClickListener(dismissing(listener));
        }
    }

    /**
     * The listener runs before dismiss, so the dialog is still showing while the listener runs.
     */
    private View.OnClickListener dismissing(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        };
    }


}
