package com.tg.component.praiseview;

import android.app.Dialog;
import android.content.Context;

import com.tg.component.R;

/**
 * The "liked" sign shown for a moment over the screen after a like.
 */
public class PraiseDialog extends Dialog {

    public PraiseDialog(Context context) {
        super(context, R.style.PraiseDialogStyle);
        setContentView(R.layout.dialog_praise);
        // Touching outside closes the sign before it would go away by itself.
        setCanceledOnTouchOutside(true);
    }
}
