// Stand-in for XhsEmoticonsKeyboard (sj.keyboard): the function panel under the input row, showing one page
// (emoticons, apps) at a time.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class FuncLayout extends LinearLayout {

    /** The key while no page is shown. */
    public static final int DEF_KEY = Integer.MIN_VALUE;

    private final SparseArray<View> mFuncViews = new SparseArray<>();
    private int mCurrentFuncKey = DEF_KEY;
    private OnFuncChangeListener mOnFuncChangeListener;

    public FuncLayout(Context context) {
        this(context, null);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        if (mFuncViews.get(key) != null) {
            return;
        }
        mFuncViews.put(key, view);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the page of key; if it is already shown, the panel closes and the soft keyboard takes
     * its place.
     */
    public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText editText) {
        if (mCurrentFuncKey == key) {
            hideAllFuncView();
            EmoticonsKeyboardUtils.openSoftKeyboard(editText);
            if (mOnFuncChangeListener != null) {
                mOnFuncChangeListener.onFuncChange(DEF_KEY);
            }
        } else {
            if (isSoftKeyboardPop) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(editText);
            }
            showFuncView(key);
        }
    }

    private void showFuncView(int key) {
        if (mFuncViews.get(key) == null) {
            return;
        }
        for (int i = 0; i < mFuncViews.size(); i++) {
            mFuncViews.valueAt(i).setVisibility(mFuncViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        mCurrentFuncKey = key;
        setVisibility(VISIBLE);
        if (mOnFuncChangeListener != null) {
            mOnFuncChangeListener.onFuncChange(key);
        }
    }

    public void hideAllFuncView() {
        for (int i = 0; i < mFuncViews.size(); i++) {
            mFuncViews.valueAt(i).setVisibility(GONE);
        }
        mCurrentFuncKey = DEF_KEY;
        setVisibility(GONE);
    }

    public int getCurrentFuncKey() {
        return mCurrentFuncKey;
    }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) {
        mOnFuncChangeListener = listener;
    }

    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }
}
