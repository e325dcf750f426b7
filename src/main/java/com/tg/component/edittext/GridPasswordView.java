/*
 * Collects a four-character password through one hidden EditText and mirrors it into a row of
 * TextView cells built in code. Every edit of the field passes through a single TextWatcher,
 * whether it is typed or set through setPassword or clearPassword. That watcher redraws the cells
 * and then tells the listener: onTextChanged fires on each change, and onInputFinish fires when
 * the text reaches full length. Visibility is a flag read only when the cells are drawn, so it
 * never changes the stored text.
 */
package com.tg.component.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.component.R;

/**
 * A password typed into a row of boxes, one character each (four, the payment password's length). The characters go
 * into a hidden field; the boxes show a dot for each, or the character itself when visible.
 */
public class GridPasswordView extends FrameLayout implements PasswordView {

    private static final int PASSWORD_LENGTH = 4;
    private static final String DOT = "\u25CF";

    private final EditText mInput;
    /**
     * One cell per character position; cell i shows character i of the field's text.
     */
    private final TextView[] mCells = new TextView[PASSWORD_LENGTH];
    /**
     * Only decides what showCells draws; the field's own input type is set separately by
     * setPasswordType.
     */
    private boolean mVisible;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view as it is inflated, so the lookups below find the field and the
        // cell row inside it.
        LayoutInflater.from(context).inflate(R.layout.view_grid_password, this, true);
        mInput = findViewById(R.id.et_grid_password);
        LinearLayout cells = findViewById(R.id.ll_grid_password_cells);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundResource(R.drawable.bg_grid_password_cell);
            cell.setTextColor(0xff333333);
            // Zero width with weight 1 splits the row evenly: a row 400 px wide gives each of the
            // four cells 100 px.
            cells.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mCells[i] = cell;
        }
        // Caps the field at PASSWORD_LENGTH characters, for typed text as well as text given to
        // setText, so the finish check never sees a longer string.
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setPasswordType(PasswordType.NUMBER);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                showCells(password);
                if (mListener != null) {
                    mListener.onTextChanged(password);
                    // Fires on each change that leaves the text at full length, so a
                    // four-character setPassword reports a finish too.
                    if (password.length() == PASSWORD_LENGTH) {
                        mListener.onInputFinish(password);
                    }
                }
            }
        });
    }

    /**
     * Fills the first password.length() cells and blanks the rest: hidden "12" shows dot, dot,
     * empty, empty, and visible "12" shows "1", "2", empty, empty.
     */
    private void showCells(String password) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            if (i < password.length()) {
                mCells[i].setText(mVisible ? String.valueOf(password.charAt(i)) : DOT);
            } else {
                mCells[i].setText(null);
            }
        }
    }

    /**
     * The hidden field the keyboard types into.
     */
    public EditText getInputView() {
        return mInput;
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mVisible);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        mVisible = visible;
        // Redraws from the current text without editing the field, so no listener call results.
        showCells(getPassWord());
    }

    @Override
    public void clearPassword() {
        // Goes through the TextWatcher, so the cells empty and the listener gets onTextChanged
        // with an empty string.
        mInput.setText(null);
    }

    @Override
    public void setPassword(String password) {
        mInput.setText(password);
    }

    @Override
    public String getPassWord() {
        return mInput.getText().toString();
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        switch (passwordType) {
            case TEXT:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case TEXTWEB:
                mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            // NUMBER and any type without its own case land here: a digit keyboard with the input
            // masked.
            default:
                mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
        }
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
