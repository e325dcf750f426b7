package com.tg.component.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.tg.component.helper.ToastUtil;

public class ViewUtils {

    /**
     * Puts the text on the clipboard and tells the user so with the given message.
     */
    public static void copyContent(Context context, String content, String toast) {
        // Replaces whatever was on the clipboard; the clip has no label, only the plain text.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, content));
        ToastUtil.toast(context, toast);
    }

    /**
     * Underlines the text, as a link.
     */
    public static void setTextViewFlags(TextView textView) {
        // setFlags replaces all paint flags, so anti-aliasing is set again here and any other
        // flag, such as strike-through, is cleared.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // A paint change alone does not redraw the view.
        textView.invalidate();
    }
}
