/*
 * Builds a search row from an inflated layout with a clearable edit field, a cancel text button
 * and a left image. It routes text changes, field taps, the keyboard search key and cancel taps to
 * one optional listener. The wrapper listener is added to the edit field once, at construction,
 * and reads the client listener on every callback, so a listener set later through the setter
 * takes effect without being re-registered. Tapping the field hides the left image and focuses the
 * field. Cancel hides the cancel button, shows the left image and reports onCancel.
 */
package com.tg.component.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.component.R;

public class SearchBar extends LinearLayout {

    private ClearableEditText mSearchEdit;
    private TextView mCancelBtn;
    private ImageView mTitleLeftBar;
    /**
     * Client listener; it may be null or replaced at any time, since the wrapper reads it on each
     * callback.
     */
    OnSearchBarStateChangedListener mStateChangedListener;
    /**
     * Forwarding listener held by the edit field for the view's lifetime; each method forwards
     * only when a client listener is set.
     */
    OnSearchBarStateChangedListener mStateChangedListenerWrapper = new OnSearchBarStateChangedListener() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (mStateChangedListener != null) {
                mStateChangedListener
                        .beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (mStateChangedListener != null) {
                mStateChangedListener.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mStateChangedListener != null) {
                mStateChangedListener.afterTextChanged(s);
            }
        }

        @Override
        public void onPrepareSearch(EditText searchEdit) {
            if (mStateChangedListener != null) {
                mStateChangedListener.onPrepareSearch(searchEdit);

            }
        }

        @Override
        public void onCancel(EditText searchEdit) {
            if (mStateChangedListener != null) {
                mStateChangedListener.onCancel(searchEdit);

            }
        }

        @Override
        public boolean onSearchEvent(EditText searchEdit) {

            if (mStateChangedListener != null) {
                return mStateChangedListener.onSearchEvent(searchEdit);
            }
            // With no client listener the search key is reported as unhandled, so the editor
            // action listener also returns false and the keyboard's default handling goes on.
            return false;
        }

    };

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, because setAttrs applies the attributes to the views it looks
        // up.
        initView();
        setAttrs(context, attrs);
    }

    private void initView() {

        inflate(getContext(), R.layout.searchbar_layout, this);
        mSearchEdit = (ClearableEditText) findViewById(R.id.search_edit);
        mSearchEdit.setShowPressedDrawable(false);
        mCancelBtn = (TextView) findViewById(R.id.btn_cancel);
        mTitleLeftBar = (ImageView) findViewById(R.id.title_left_bar);

        mSearchEdit.setOnClickListener(v -> onSearchAction());

        mCancelBtn.setOnClickListener(v -> onCancelAction());
        mSearchEdit.addTextChangedListener(mStateChangedListenerWrapper);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returns true only for the search action, and only when the client listener consumes it;
        // other actions, or no listener, return false.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> actionId == EditorInfo.IME_ACTION_SEARCH && mStateChangedListenerWrapper.onSearchEvent(mSearchEdit));

    }


    private void setAttrs(Context context, AttributeSet attrs) {

        TypedArray attrsArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonSearchbarView);

        // The hint is overwritten only when the attribute is present, so the layout's own hint
        // stays otherwise.
        if (attrsArray.hasValue(R.styleable.CommonSearchbarView_search_hint)) {
            String text = attrsArray
                    .getString(R.styleable.CommonSearchbarView_search_hint);
            mSearchEdit.setHint(text);
        }

        if (attrsArray
                .hasValue(R.styleable.CommonSearchbarView_cancelVisibility)) {
            // The integer is handed straight to setVisibility as a visibility code (0 visible, 4
            // invisible, 8 gone). The fallback 1 is not reached, because hasValue was checked
            // first.
            mCancelBtn.setVisibility(attrsArray.getInt(
                    R.styleable.CommonSearchbarView_cancelVisibility,
                    1));
        }
    }

    /**
     * Runs on a tap of the edit field. onPrepareSearch is notified first, so the listener sees the
     * field before it is enabled and focused; the left image is then hidden.
     */
    private void onSearchAction() {
        mStateChangedListenerWrapper.onPrepareSearch(mSearchEdit);
        mTitleLeftBar.setVisibility(GONE);
        mSearchEdit.setCursorVisible(true);
        mSearchEdit.setEnabled(true);
        mSearchEdit.requestFocus();

    }

    /**
     * Public so callers can leave search mode from code. Nothing in this class shows the cancel
     * button again; callers can reach it through getCancelBtn.
     */
    public void onCancelAction() {

        mCancelBtn.setVisibility(GONE);
        mTitleLeftBar.setVisibility(VISIBLE);
        mStateChangedListenerWrapper.onCancel(mSearchEdit);
    }

    /**
     * Replaces any previous listener; passing null turns forwarding off.
     */
    public void setOnSearchBarStateChnagedListener(
            OnSearchBarStateChangedListener l) {
        mStateChangedListener = l;
    }


    public EditText getEditText() {
        return mSearchEdit;
    }

    public TextView getCancelBtn() {
        return mCancelBtn;
    }

    public void setSearchEditBg(int paramInt) {
        mSearchEdit.setBackgroundResource(paramInt);
    }

    /**
     * Resolves a string resource id to text and delegates to the CharSequence overload.
     */
    public void setHint(int key) {
        this.setHint(getContext().getResources().getText(key));
    }

    public void setHint(CharSequence hint) {
        mSearchEdit.setHint(hint);
    }

    /**
     * Makes a tap on the left image finish the given activity.
     */
    public void setBackListener(final Activity activity) {
        mTitleLeftBar.setOnClickListener(v -> activity.finish());
    }

    /**
     * Extends TextWatcher so the same object can be added to the edit field as its text listener.
     */
    public interface OnSearchBarStateChangedListener extends TextWatcher {
        void onPrepareSearch(EditText searchEdit);
        void onCancel(EditText searchEdit);
        boolean onSearchEvent(EditText searchEdit);
    }

}
