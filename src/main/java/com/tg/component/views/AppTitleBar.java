/*
 * A RelativeLayout title bar that inflates its own child layout. It offers a back button, a title,
 * a subtitle, a round head image, left and right extension frames, and an arrow title that takes
 * the place of the plain title. A mode flag set by showArrowTitle decides whether the title
 * getters and setters act on the arrow title or on the plain one. Left and right buttons are
 * either added straight into the bar or placed in the extension frames, and they carry the
 * left_title_bar and right_title_bar ids so the remove methods can find them. Most setters return
 * the bar so calls can be chained.
 */
package com.tg.component.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tg.component.R;
import com.tg.component.banner.ResUtils;
import com.tg.component.base.OnBackStackListener;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.ResourceUtils;
import com.tg.component.utils.StatusBarUtil;

/****
 * 特殊的标题栏，包含主标题栏、子标题栏、标题头像、左侧按钮、右侧选择按钮、右侧扩展按钮
 *
 */

public class AppTitleBar extends RelativeLayout {

    private final Context mContext;

    /**
     * 返回键
     */
    private TextView mBack;
    /**
     * 主标题栏
     */
    private TextView mTitle;
    /**
     * 副标题栏
     */
    private TextView mSubTitle;
    /**
     * 标题头像
     */
    private CircleImageView mTitleHead;
    /**
     * 扩展布局
     */
    private FrameLayout mTitleExtendRight;
    private FrameLayout mTitleExtendLeft;

    private RelativeLayout mArrowTitleLayout;
    private TextView mArrowTitle;
    private ImageView mArrowImg;
    /**
     * True while the arrow title is shown in place of the plain title; the title setters, the
     * title getters and the arrow styling methods all branch on it.
     */
    private boolean mArrowShow;

    /**
     * Read from the use_type attribute: 1 hands the bar to StatusBarUtil in the constructor, and
     * any other value adds nothing.
     */
    private int type;

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        CharSequence title = null;
        // The title attribute is read first but applied only after setupViews, because setTitle
        // needs the inflated text views.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        title = a.getText(R.styleable.AppTitleBar_title);
        a.recycle();
        // With null attrs the type keeps its default of 0.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
            type = typedArray.getInt(R.styleable.AppTitleBar_use_type, 0);
            typedArray.recycle();
        }
        if (type == 1) {
            StatusBarUtil.setStatusBar(getContext(), this);
        }
        setupViews();
        if (title != null) {
            setTitle(title);
        }
    }

    public interface OnTitleClickListener {
        void onExtendClick();
    }

    public interface OnArrowTitleClickListener {
        void onArrowTitleClick();
    }

    /**
     * 标题栏文字
     */
    public static TextView createBarTextView(String title, Context activity, View.OnClickListener l) {
        // Sets the text color, a 14 text-size dimension in pixels and centred gravity, which give
        // text buttons their shared look; the private overloads add horizontal padding.
        TextView btn = new TextView(activity);
        btn.setTextColor(ResUtils.getColors(R.color.color_nav_bar_text));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        btn.setGravity(Gravity.CENTER);
        btn.setText(title);
        btn.setOnClickListener(l);
        return btn;
    }

    /**
     * 标题栏图片
     */
    public static ImageButton createBarImageView(int id, Context activity, View.OnClickListener l) {
        ImageButton img = new ImageButton(activity);
        img.setOnClickListener(l);
        img.setImageResource(id);
        // A transparent background leaves only the drawable visible.
        img.setBackgroundResource(android.R.color.transparent);
        return img;
    }


    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with attachToRoot set to true adds the layout's children directly to this bar,
        // so the findViewById calls below can reach them.
        inflater.inflate(R.layout.app_titlebar, this, true);

        mBack = (TextView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title_text);
        mSubTitle = (TextView) findViewById(R.id.title_subtitle);
        mTitleHead = (CircleImageView) findViewById(R.id.title_head);
        mTitleExtendRight = (FrameLayout) findViewById(R.id.title_extend_right);
        mTitleExtendLeft = (FrameLayout) findViewById(R.id.title_extend_left);

        mArrowTitleLayout = (RelativeLayout) findViewById(R.id.arrow_layout);
        mArrowTitle = (TextView) findViewById(R.id.arrow_title_text);
        mArrowImg = (ImageView) findViewById(R.id.arrow_img);
        // The arrow title background is a shape that ResourceUtils builds from white at 0.3 alpha,
        // Color.WHITE and 100dp converted to pixels.
        mArrowTitleLayout.setBackgroundDrawable(ResourceUtils.createShape(ResourceUtils.adjustAlpha(ResUtils.getColor(R.color.white), 0.3f), 0, Color.WHITE, DensityUtils.dip2px(mContext, 100)));
        setBackgroundResource(R.drawable.app_titlebar_bg);
    }


    public AppTitleBar setBackListener(final OnBackStackListener backlistener) {
        // A null listener does not clear the handler: it finishes the hosting Activity at once
        // when the context is an Activity, and otherwise does nothing.
        if (backlistener != null) {
            mBack.setOnClickListener(v -> backlistener.onBackStack());
            mBack.setFocusable(true);
        } else {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
        return this;
    }

    public void setBackClickListener(OnClickListener onClickListener) {
        // Unlike setBackListener, a null listener here is simply ignored.
        if (onClickListener != null) {
            mBack.setOnClickListener(onClickListener);
            mBack.setFocusable(true);
        }
    }

    public AppTitleBar setTitleExtendRightListener(final OnTitleClickListener listener) {
        if (listener != null) {
            mTitleExtendRight.setOnClickListener(v -> listener.onExtendClick());
        }
        return this;
    }

    public AppTitleBar setTitleExtendLeftListener(final OnTitleClickListener listener) {
        if (listener != null) {
            mTitleExtendLeft.setOnClickListener(v -> listener.onExtendClick());
        }
        return this;
    }

    public AppTitleBar setArrowTitleListener(final OnArrowTitleClickListener listener) {
        if (listener != null) {
            // The listener runs before the arrow flips, so it sees the arrow in its old state.
            mArrowTitleLayout.setOnClickListener(v -> {
                listener.onArrowTitleClick();
                arrowChange();
            });
        }
        return this;
    }


    /**
     * Any rotationX other than exactly 0 counts as flipped, so a call made mid-animation, at 90
     * degrees on the way up for example, animates from 180 back to 0 over 300 ms instead of
     * starting from the current angle.
     */
    public void arrowChange() {
        mArrowImg.clearAnimation();
        float start, end;
        if (mArrowImg.getRotationX() == 0) {
            start = 0;
            end = 180;
        } else {
            start = 180;
            end = 0;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mArrowImg, "rotationX", start, end);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        objectAnimator.start();
    }


    public void hideBack() {
        mBack.setVisibility(View.GONE);
    }

    public void showBack() {
        mBack.setVisibility(View.VISIBLE);
    }

    /**
     * The title is read from the active view before the switch and written into the newly active
     * one, so the text carries over; switching to the plain title applies its 8-character cut.
     */
    public void showArrowTitle(boolean show) {
        CharSequence title = getTitle();
        mArrowShow = show;
        if (mArrowShow) {
            mArrowTitleLayout.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
        } else {
            mArrowTitleLayout.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        }
        setTitle(title);
    }

    /**
     * The value goes to setBackgroundColor, so it is treated as a color; this method and the next
     * two do nothing while the arrow title is hidden.
     */
    public void setArrowTitleLayoutBgk(int resourceId) {
        if (mArrowShow) {
            mArrowTitleLayout.setBackgroundColor(resourceId);
        }
    }

    public void setArrowTitleTextColor(int textColor) {
        if (mArrowShow) {
            mArrowTitle.setTextColor(textColor);
        }
    }

    public void setArrowTitleImageRes(int resourceId) {
        if (mArrowShow) {
            // The resource becomes the arrow view's background, not its image.
            mArrowImg.setBackgroundResource(resourceId);
        }
    }

    public void setBackResourceId(int resourceId) {
        mBack.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
    }

    /**
     * Returns whichever title view is active, so callers styling the title follow the current
     * mode.
     */
    public TextView getTitleView() {
        if (mArrowShow) {
            return mArrowTitle;
        } else {
            return mTitle;
        }
    }

    public TextView getSubTitleView() {
        return mSubTitle;
    }

    public AppTitleBar setSubTitle(CharSequence subTitle) {
        // In arrow mode the subtitle text replaces the arrow title, and the subtitle view is left
        // untouched.
        if (mArrowShow) {
            mArrowTitle.setText(subTitle);
            return this;
        }
        // A null subtitle is ignored, which leaves the previous text and its visibility in place.
        if (subTitle != null) {
            mSubTitle.setVisibility(View.VISIBLE);
            String mSubtitleText = subTitle.toString();
            // Text over 8 UTF-16 chars is cut to 8 plus an ellipsis, so "ABCDEFGHIJ" becomes
            // "ABCDEFGH…"; text of exactly 8 chars is kept whole.
            if (mSubtitleText.length() > 8)
                mSubtitleText = mSubtitleText.substring(0, 8) + "…";
            mSubTitle.setText(mSubtitleText);
        }
        return this;
    }

    public void setTitleHid(int visibility) {
        mTitle.setVisibility(visibility);
    }

    public void setSubtitleHid(int visibility) {
        mSubTitle.setVisibility(visibility);
    }

    public void setTitleHead(String cover) {
        // A null or empty cover hides the head view; otherwise the view is shown and GlideUtils
        // loads the image into it as a circle.
        if (!TextUtils.isEmpty(cover)) {
            mTitleHead.setVisibility(View.VISIBLE);
            GlideUtils.loadCircleImage(getContext(), cover, mTitleHead);
        } else {
            mTitleHead.setVisibility(View.GONE);
        }
    }

    public void setTitleHeadHid(int visibility) {
        mTitleHead.setVisibility(visibility);
    }

    public AppTitleBar setTitleColor(int textColor) {
        if (mArrowShow) {
            mArrowTitle.setTextColor(textColor);
        } else {
            mTitle.setTextColor(textColor);
        }
        return this;
    }

    public AppTitleBar setSubTitleColor(int textColor) {
        mSubTitle.setTextColor(textColor);
        return this;
    }

    /**
     * The size is applied in dp units to whichever title view is active.
     */
    public AppTitleBar setTitleTextSize(int dpSize) {
        if (mArrowShow) {
            mArrowTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
        } else {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
        }
        return this;
    }

    public AppTitleBar setSubtitle(int id) {
        return setSubTitle(mContext.getString(id));
    }

    public CharSequence getTitle() {
        if (mArrowShow) {
            return mArrowTitle.getText();
        } else {
            return mTitle.getText();
        }
    }

    public AppTitleBar setTitle(CharSequence mTitleText) {
        // Arrow mode stores the text as given, including null and without any cut; plain mode
        // ignores null and keeps its old text.
        if (mArrowShow) {
            mArrowTitle.setText(mTitleText);
        } else {
            if (mTitleText != null) {
                String text = mTitleText.toString();
                // Uses the same 8-character limit as the subtitle, for example "ABCDEFGHIJ"
                // becomes "ABCDEFGH…".
                if (text.length() > 8) {
                    text = text.substring(0, 8) + "…";
                }
                mTitle.setText(text);
            }
        }
        return this;
    }

    public AppTitleBar setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /**
     * 设置扩展视图布局（右侧按钮）
     */
    public AppTitleBar setTitleExtendRightView(View titlebarExtendView, FrameLayout.LayoutParams layoutParams) {
        mTitleExtendRight.setVisibility(View.VISIBLE);
        // Clearing the frame first keeps at most one view in it, so a new right button replaces
        // the old one; null params fall back to wrap_content in both directions.
        mTitleExtendRight.removeAllViews();
        if (layoutParams != null) {
            mTitleExtendRight.addView(titlebarExtendView, layoutParams);
        } else {
            mTitleExtendRight.addView(titlebarExtendView, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public FrameLayout getmTitleExtendRight() {
        return mTitleExtendRight;
    }

    /**
     * 设置扩展视图布局（左侧按钮）
     */
    public AppTitleBar setTitleExtendLeftView(View titlebarExtendView, FrameLayout.LayoutParams layoutParams) {
        mTitleExtendLeft.setVisibility(View.VISIBLE);
        // Clears the left frame in the same way, so each call replaces the frame's earlier
        // content.
        mTitleExtendLeft.removeAllViews();
        if (layoutParams != null) {
            mTitleExtendLeft.addView(titlebarExtendView, layoutParams);
        } else {
            mTitleExtendLeft.addView(titlebarExtendView, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    /**
     * 设置 左侧 自定义View控件
     */
    public View setLeftBar(View view) {
        // The custom view is added directly to this RelativeLayout with no layout rules, so it
        // sits in the default top-left position; the back view is removed first.
        this.removeView(mBack);
        view.setId(R.id.left_title_bar);
        LayoutParams layoutParames = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParames);
        return view;
    }

    private TextView createBarTextView(int title, View.OnClickListener l) {
        return createBarTextView(mContext.getString(title), l);
    }

    private TextView createBarTextView(String title, View.OnClickListener l) {
        TextView btn = AppTitleBar.createBarTextView(title, mContext, l);
        // The private overloads add the nav_bar_padding dimension on the left and right of the
        // shared text button.
        int nav_bar_padding = mContext.getResources().getDimensionPixelSize(R.dimen.nav_bar_padding);
        btn.setPadding(nav_bar_padding, 0, nav_bar_padding, 0);
        return btn;
    }

    public TextView setLeftBar(String title, View.OnClickListener l) {
        this.removeView(mBack);
        TextView btn = createBarTextView(title, l);
        btn.setId(R.id.left_title_bar);
        LayoutParams layoutParames = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        addView(btn, layoutParames);
        return btn;
    }

    public TextView setLeftBar(int title, View.OnClickListener l) {
        return setLeftBar(ResUtils.getString(title), l);
    }

    public TextView setRightBar(int title, int colorId, View.OnClickListener l) {
        return setRightBar(ResUtils.getString(title), colorId, l);
    }

    public TextView setRightBar(int title, View.OnClickListener l) {
        // With no color given, the button uses common_dark.
        return setRightBar(ResUtils.getString(title), R.color.common_dark, l);
    }

    public TextView setRightBar(String title, int colorId, View.OnClickListener l) {
        TextView btn = createBarTextView(title, l);
        btn.setId(R.id.right_title_bar);
        // colorId is a resource id that ResUtils resolves, and it overrides the default color set
        // by createBarTextView.
        btn.setTextColor(ResUtils.getColor(colorId));

        LayoutParams layoutParames = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        // ALIGN_PARENT_RIGHT is the only rule, so the button sits at the right edge of the bar.
        layoutParames.addRule(ALIGN_PARENT_RIGHT);
        addView(btn, layoutParames);
        return btn;
    }

    /**
     * 设置图片按钮
     */
    private ImageView createBarImageView(int drawableId, View.OnClickListener l) {
        ImageButton btn = AppTitleBar.createBarImageView(drawableId, mContext, l);
        int nav_bar_padding = mContext.getResources().getDimensionPixelSize(
                R.dimen.nav_bar_padding);
        btn.setPadding(nav_bar_padding, 0, nav_bar_padding, 0);
        return btn;
    }

    /**
     * 左侧图片按钮
     */
    public ImageView setLeftImageBar(int drawableId, View.OnClickListener l) {
        // Unlike setLeftBar, the image button goes into the left extension frame and replaces
        // whatever that frame held.
        this.removeView(mBack);
        ImageView btn = createBarImageView(drawableId, l);
        btn.setId(R.id.left_title_bar);
        FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        setTitleExtendLeftView(btn, layoutParames);
        return btn;
    }

    /**
     * 设置左侧自定义按钮
     */
    public View setLeftViewBar(View view, View.OnClickListener l) {
        this.removeView(mBack);
        // findViewById also matches the view itself; if the view or one of its children has the
        // left_title_bar id, only that view gets the listener, and otherwise the whole view takes
        // the id and the listener.
        View btn = view.findViewById(R.id.left_title_bar);
        if (btn != null) {
            btn.setOnClickListener(l);
        } else {
            view.setId(R.id.left_title_bar);
            view.setOnClickListener(l);
        }
        FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        setTitleExtendLeftView(view, layoutParames);
        return view;
    }

    public void removeLeftBar() {
        // Only the first view found with the id is removed, from whichever parent holds it, either
        // the bar itself or an extension frame; a frame that was made visible stays visible even
        // when it is empty.
        View view = findViewById(R.id.left_title_bar);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 右侧图片按钮
     */
    public ImageView setRightImageBar(int drawableId, View.OnClickListener l) {
        ImageView btn = createBarImageView(drawableId, l);
        btn.setId(R.id.right_title_bar);
        FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        setTitleExtendRightView(btn, layoutParames);
        return btn;
    }

    /**
     * 设置右侧自定义按钮
     */
    public View setRightViewBar(View view, View.OnClickListener l) {
        // Matches setLeftViewBar: a view carrying right_title_bar gets the listener, and otherwise
        // the passed view is tagged and becomes the click target.
        View btn = view.findViewById(R.id.right_title_bar);
        if (btn != null) {
            btn.setOnClickListener(l);
        } else {
            view.setId(R.id.right_title_bar);
            view.setOnClickListener(l);
        }
        FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        setTitleExtendRightView(view, layoutParames);
        return view;
    }

    public void removeRightBar() {
        // Mirrors removeLeftBar for the right_title_bar id.
        View view = findViewById(R.id.right_title_bar);
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
