/*
 * A horizontal number stepper built from a decrement image, a numeric EditText and an increment
 * image, which keeps mCurrentNumber inside the inclusive range [mMinNumber, mMaxNumber]. Clicks
 * and setters write the value into the field, so every change passes through the TextWatcher.
 * beforeTextChanged remembers the previous value. afterTextChanged parses the new text, rewrites
 * an out-of-range value to the bound with a toast, and otherwise stores it, notifies the listener
 * and refreshes the buttons. checkPlus and checkMinus enable or disable the buttons at the bounds,
 * and the field accepts touches only while a button is enabled.
 */
package com.tg.component.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tg.component.R;
import com.tg.component.helper.ActivityUIHelper;

public class NumberSelectView extends LinearLayout implements View.OnClickListener,TextWatcher {

	private static final String TAG = NumberSelectView.class.getSimpleName();
	private int mMinNumber = 0;
	private int mMaxNumber = Integer.MAX_VALUE;
	/**
	 * Last accepted value; in afterTextChanged only in-range text updates it, while clicks and
	 * setters assign it directly.
	 */
	private int mCurrentNumber;
	/**
	 * Value parsed from the text before the latest edit, reported as oldNumber to the listener.
	 */
	private int mOldNumber;
	private ImageView mBtnLeft;
	private ImageView mBtnRight;
	private EditText mTvNumber;
	private OnNumberChangeListener mOnNumberListener;

	/**
	 * onNumberChange fires only for in-range text; onNumberOutOfBounds fires with -1 when the
	 * field is emptied.
	 */
	public interface OnNumberChangeListener {
		void onNumberChange(int currentNumber,int oldNumber);
		void onNumberOutOfBounds(int currentNumber);
	}

	public NumberSelectView(Context context) {
		this(context, null);
	}

	public NumberSelectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context,attrs);
	}

	/**
	 * Adds the children in the order left, field, right; onMeasure relies on this order to find
	 * the field as the middle child.
	 */
	private void initView(Context context,AttributeSet attrs) {
		//set default orientation
		setOrientation(HORIZONTAL);

		mBtnLeft = new ImageView(context);
		mBtnLeft.setOnClickListener(this);

		mTvNumber = new EditText(context);
		mTvNumber.setGravity(Gravity.CENTER);
		mTvNumber.addTextChangedListener(this);
		mTvNumber.setBackgroundColor(Color.TRANSPARENT);
		mTvNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

		mBtnRight = new ImageView(context);
		mBtnRight.setOnClickListener(this);


		// Without attributes the buttons have no images and the field keeps the EditText defaults
		// for text color and size.
		if (attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberSelectView);
			Drawable left = typedArray.getDrawable(R.styleable.NumberSelectView_leftButtonImage);
			Drawable right = typedArray.getDrawable(R.styleable.NumberSelectView_rightButtonImage);
			int numberTextColor = typedArray.getColor(R.styleable.NumberSelectView_numberTextColor, 0xff666666);
			float numberTextSize = typedArray.getDimension(R.styleable.NumberSelectView_numberTextSize,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
			int viewPadding = typedArray.getDimensionPixelOffset(R.styleable.NumberSelectView_viewPadding, 0);
			typedArray.recycle();
			mBtnLeft.setImageDrawable(left);
			mBtnRight.setImageDrawable(right);
			mTvNumber.setTextColor(numberTextColor);
			mTvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,numberTextSize);
			mBtnLeft.setPadding(viewPadding,viewPadding,viewPadding,viewPadding);
			mBtnRight.setPadding(viewPadding,viewPadding,viewPadding,viewPadding);
		}

		addView(mBtnLeft,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mTvNumber,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mBtnRight,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		// Every touch on the field is consumed here: with both buttons disabled the field is reset
		// to the minimum with a toast, otherwise the event is passed to the EditText itself.
		mTvNumber.setOnTouchListener((v, event) -> {
            boolean checkEnable = checkEnable();
            if(!checkEnable){
                ActivityUIHelper.toast("请先选择时间", getContext());
                mTvNumber.setText(String.valueOf(mMinNumber));
            }else {
                mTvNumber.onTouchEvent(event);
            }
            return true;
        });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//按钮为边长等于高度的正方形，中间的输入框高度与视图一致
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The children are measured again after the parent's own pass, and the field gets a
		// minimum width of half the height.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childCount = getChildCount();
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			// With three children, childCount/2 is 1, which is the EditText.
			if (i == childCount/2){
				childAt.setMinimumWidth(height/2);
				measureChild(childAt,childWidthSpec,childHeightSpec);
			}else{
				measureChild(childAt,childHeightSpec,childHeightSpec);
			}
		}
	}

	/**
	 * Any view other than mBtnLeft counts as the right button; setText then sends the new value
	 * through afterTextChanged, which notifies the listener.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtnLeft){
			mCurrentNumber--;
			checkMinus();
		}else{
			mCurrentNumber++;
			checkPlus();
		}
		mTvNumber.setText(String.valueOf(mCurrentNumber));
	}

	/**
	 * The decrement button is disabled exactly at the minimum, and the increment button is enabled
	 * again once the value is below the maximum.
	 */
	private void checkMinus() {
		if (mCurrentNumber == mMinNumber)
			mBtnLeft.setEnabled(false);
		if (mCurrentNumber < mMaxNumber)
			mBtnRight.setEnabled(true);
	}

	/**
	 * Mirror of checkMinus for the upper bound; callers run both after each change so both buttons
	 * follow the current value.
	 */
	private void checkPlus() {
		if (mCurrentNumber > mMinNumber)
			mBtnLeft.setEnabled(true);
		if (mCurrentNumber == mMaxNumber)
			mBtnRight.setEnabled(false);
	}

	public int getNumber() {
		return mCurrentNumber;
	}


	/**
	 * Bounds are inclusive; setText also runs afterTextChanged, which reports the same number to
	 * the listener.
	 */
	public void setNumber(int number) {
		if (number > mMaxNumber)
			throw new IllegalArgumentException("number must less than mMaxNumber : "+mMaxNumber);
		if (number < mMinNumber)
			throw new IllegalArgumentException("number must more than mMinNumber : "+mMinNumber);
		mCurrentNumber = number;
		mTvNumber.setText(String.valueOf(number));
		checkPlus();
		checkMinus();
	}

	/**
	 * If the new maximum is at or below the current value, the value is clamped first; the bound
	 * is stored only after setText, so the watcher checks against the old, larger maximum and
	 * accepts and reports the clamped value.
	 */
	public void setMaxNumber(int maxNumber){
		if (maxNumber < mMinNumber)
			throw new IllegalArgumentException("maxNumber : "+maxNumber+" must more than mMinNumber : "+mMinNumber);
		if (maxNumber <= mCurrentNumber){
			mCurrentNumber = maxNumber;
			mTvNumber.setText(String.valueOf(maxNumber));
		}
		mMaxNumber = maxNumber;
		checkPlus();
		checkMinus();
	}

	/**
	 * Same order as setMaxNumber: the value is raised to the new minimum before that minimum is
	 * stored, so the watcher accepts it.
	 */
	public void setMinNumber(int minNumber){
		if (minNumber > mMaxNumber)
			throw new IllegalArgumentException("minNumber : "+minNumber+" must less than mMaxNumber : "+mMaxNumber);
		if (minNumber >= mCurrentNumber){
			mCurrentNumber = minNumber;
			mTvNumber.setText(String.valueOf(minNumber));
		}
		mMinNumber = minNumber;
		checkPlus();
		checkMinus();
	}

	@Override
	public void clearFocus() {
		super.clearFocus();
		if (mTvNumber.hasFocus())
			mTvNumber.clearFocus();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Empty text leaves mOldNumber unchanged, so the next change reports the last non-empty
		// value.
		if (!TextUtils.isEmpty(s)){
			try {
				mOldNumber = Integer.valueOf(s.toString());
			} catch (NumberFormatException e) {
				// text beyond the int range keeps the last remembered value
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String string = s.toString();
		// An empty field reports -1 and leaves mCurrentNumber unchanged.
		if (TextUtils.isEmpty(string)){
			if (null != mOnNumberListener) {
				mOnNumberListener.onNumberOutOfBounds(-1);
			}
		}else{
			// Keeps the cursor at the end, including after the text is rewritten.
			mTvNumber.setSelection(string.length());
			// Leading zeros are stripped only for parsing, e.g. "007" is read as 7, while the
			// field still shows "007".
			String replaceFirst = removeZero(string);
			int number;
			try {
				number = Integer.valueOf(replaceFirst);
			} catch (NumberFormatException e) {
				// Digits beyond the int range are rewritten to the max, like any value above it.
				mTvNumber.setText(String.valueOf(mMaxNumber));
				ActivityUIHelper.toast("数量最多为" + mMaxNumber, getContext());
				return;
			}
			// Replacing the text with the bound re-enters afterTextChanged, where the bound is in
			// range and so gets stored and reported.
			if (number > mMaxNumber){
				number = mMaxNumber;
				mTvNumber.setText(String.valueOf(number));
				ActivityUIHelper.toast("数量最多为" + mMaxNumber, getContext());
			}else if (number < mMinNumber) {
				number = mMinNumber;
				mTvNumber.setText(String.valueOf(number));
				ActivityUIHelper.toast("数量最少为" + mMinNumber, getContext());
			}else {
				mCurrentNumber = number;
				if (null != mOnNumberListener) {
					mOnNumberListener.onNumberChange(number,mOldNumber);
				}
				checkPlus();
				checkMinus();
			}
		}
	}

	/**
	 * For example, when the minimum and maximum are equal and the value sits on them, both buttons
	 * are disabled and the field rejects touches.
	 */
	private boolean checkEnable(){
		return mBtnLeft.isEnabled()||mBtnRight.isEnabled();
	}

	/**
	 * Final check before use: empty or out-of-range text is clamped to a bound, and in-range text
	 * starting with "0" is rewritten to mCurrentNumber; each of these cases returns false.
	 */
	public boolean checkNumber(boolean isToast){
		boolean correct = true;
		String string = mTvNumber.getText().toString();
		if (TextUtils.isEmpty(string)){
			mCurrentNumber = mMinNumber;
			correct = false;
			if (isToast)
				ActivityUIHelper.toast("数量最少为" + mMinNumber, getContext());
		}else{
			int number = Integer.valueOf(string);
			if (number > mMaxNumber){
				mCurrentNumber = mMaxNumber;
				correct = false;
				if (isToast)
					ActivityUIHelper.toast("数量最多为" + mMaxNumber, getContext());
			}else if (number < mMinNumber){
				mCurrentNumber = mMinNumber;
				correct = false;
				if (isToast)
					ActivityUIHelper.toast("数量最少为" + mMinNumber, getContext());
			}else{
				if (string.startsWith("0")){
					correct = false;
				}
			}
		}
		if (!correct){
			mTvNumber.setText(String.valueOf(mCurrentNumber));
		}
		checkPlus();
		checkMinus();
		return correct;
	}

	public void setOnNumberChangeListener(OnNumberChangeListener l){
		mOnNumberListener = l;
	}

	/**
	 * Single-character strings come back unchanged; longer strings lose leading zeros, e.g. "0012"
	 * becomes "12".
	 */
	private String removeZero(String str) {
		if (!TextUtils.isEmpty(str) && str.length() != 1) {
			// keep at least one digit so an all-zero input stays parseable
			while (str.length() > 1 && str.startsWith("0"))
				str = str.substring(1);
		}
		return str;
	}
}
