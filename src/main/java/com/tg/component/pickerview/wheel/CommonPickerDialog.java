/*
 * Builds its whole layout in code: a row with cancel and OK above a NumberPicker, in a window
 * pinned full width to the bottom of the screen. setDataSource copies the entries and turns their
 * showContent() strings into the wheel's labels in the same order. The wheel's value is therefore
 * also an index into the copied list, and confirm reads that index back. The setters return this
 * for chaining.
 */
package com.tg.component.pickerview.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tg.component.pickerview.bean.AbstractPickerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bottom dialog with one wheel over the entries of its data source; confirming hands the picked
 * entry to the listener.
 */
public class CommonPickerDialog extends Dialog {

    public interface OnPickerResultListener {
        void onPickerResult(List result);
    }

    private final NumberPicker mWheel;
    private final List<AbstractPickerBean> mData = new ArrayList<>();
    private OnPickerResultListener mListener;

    public static CommonPickerDialog build(Context context) {
        return new CommonPickerDialog(context);
    }

    private CommonPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, truncated: 48 at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(v -> dismiss());
        TextView ok = new TextView(context);
        ok.setText(android.R.string.ok);
        ok.setGravity(Gravity.END);
        ok.setPadding(padding, padding, padding, padding);
        ok.setOnClickListener(v -> confirm());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        mWheel = new NumberPicker(context);
        // Keeps the wheel's inner text field from taking focus, so the labels cannot be edited by
        // keyboard.
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at its first and last entry instead of wrapping around.
        mWheel.setWrapSelectorWheel(false);
        root.addView(mWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public CommonPickerDialog setDataSource(List<? extends AbstractPickerBean> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // At least one label, so the range 0..length-1 is never empty: three entries give range
        // 0..2, and no entries give a single blank label at 0.
        String[] shown = new String[Math.max(mData.size(), 1)];
        shown[0] = "";
        for (int i = 0; i < mData.size(); i++) {
            shown[i] = mData.get(i).showContent();
        }
        // Old labels are dropped before the range changes, so a new, larger maximum is never
        // checked against a shorter old label array.
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(shown.length - 1);
        mWheel.setDisplayedValues(shown);
        mWheel.setValue(0);
        return this;
    }

    public CommonPickerDialog setOnPickerResultListener(OnPickerResultListener listener) {
        mListener = listener;
        return this;
    }

    private void confirm() {
        dismiss();
        // The dialog closes first; with no entries nothing is reported, even though the blank
        // label was on show.
        if (mListener != null && !mData.isEmpty()) {
            // The listener gets a one-element list holding the entry at the wheel's index.
            mListener.onPickerResult(Collections.singletonList(mData.get(mWheel.getValue())));
        }
    }
}
