package com.tg.component.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard of a screen or of one input field.
 */
public class ActivityUtils {

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still gives a window token to hide against.
            view = activity.getWindow().getDecorView();
        }
        // The keyboard is hidden without the HIDE_ flags.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * @param keepFocus false also takes the focus from the field
     */
    public static void hideKeyBoard(Context context, EditText editText, boolean keepFocus) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the field's window whether or not the field has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        if (!keepFocus) {
            editText.clearFocus();
        }
    }

    /**
     * May be called off the main thread: the work is posted to the field.
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.post(() -> {
            // The field is focused first because the input method shows the keyboard only for the
            // focused view.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
    }
}
