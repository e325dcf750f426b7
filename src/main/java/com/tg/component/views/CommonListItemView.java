/*
 * Builds a horizontal row in code: a 40dp icon, a weighted text column that takes the remaining
 * width, and an end text. The text and detail text sit in an inner layout whose orientation
 * setStyle flips, so the one-line and two-line styles reuse the same views. The detail and end
 * texts hide themselves when given empty text, so rows without them collapse. Sizes go through dp,
 * which scales by the screen density.
 */
package com.tg.component.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tg.component.R;

/**
 * A list row: an icon on the left, a text with a detail text, and a text on the right.
 */
public class CommonListItemView extends LinearLayout {

    /** The detail text follows the text on its line. */
    public static final int STYLE_ONE_LINE = 1;
    /** The detail text goes under the text. */
    public static final int STYLE_TWO_LINES = 2;

    private final ImageView mLeftImage;
    private final LinearLayout mTexts;
    private final TextView mText;
    private final TextView mDetailText;
    private final TextView mRightText;

    public CommonListItemView(Context context) {
        this(context, null);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        mLeftImage = new ImageView(context);
        // Given a resource id so other code can reach the icon through findViewById.
        mLeftImage.setId(R.id.view_left_icon);
        mLeftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams iconParams = new LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = padding;
        addView(mLeftImage, iconParams);

        mTexts = new LinearLayout(context);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mText.setTextColor(0xff333333);
        mText.setSingleLine();
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mTexts.addView(mText);
        mDetailText = new TextView(context);
        mDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mDetailText.setTextColor(0xff999999);
        mDetailText.setSingleLine();
        mDetailText.setEllipsize(TextUtils.TruncateAt.END);
        mDetailText.setVisibility(GONE);
        mTexts.addView(mDetailText);
        // Width 0 with weight 1 gives the texts whatever the icon and end text leave. Long texts
        // then ellipsize instead of pushing the end text out.
        addView(mTexts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mRightText = new TextView(context);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mRightText.setTextColor(0xff999999);
        mRightText.setVisibility(GONE);
        addView(mRightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Rows start in the two-line style.
        setStyle(STYLE_TWO_LINES);
    }

    public void setStyle(int style) {
        mTexts.setOrientation(style == STYLE_ONE_LINE ? HORIZONTAL : VERTICAL);
        // One line puts an 8dp gap left of the detail text; two lines put 4dp above it. The unused
        // side is set back to 0, so switching styles leaves no stale gap.
        mDetailText.setPadding(style == STYLE_ONE_LINE ? dp(8) : 0, style == STYLE_ONE_LINE ? 0 : dp(4), 0, 0);
    }

    public ImageView getLeftImageView() {
        return mLeftImage;
    }

    /** Loads the icon from url (or any model Glide takes). */
    public void setLeftIconResource(String url) {
        Glide.with(getContext()).load(url).into(mLeftImage);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setDetailText(String text) {
        mDetailText.setText(text);
        // TextUtils.isEmpty is true for both null and "", so either one hides the detail text.
        mDetailText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private int dp(float value) {
        // Example: 12dp on a screen of density 2 gives 24 pixels; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
