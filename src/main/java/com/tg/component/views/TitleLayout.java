/*
 * Builds a title bar from an inflated layout with a back icon, a title, and an optional right-side
 * text and image, styled from XML attributes at construction. The attributes are read and the
 * TypedArray is recycled before inflation. The views are then looked up, and the back icon tint,
 * title colour, status bar spacer and background are applied. The back icon finishes the hosting
 * Activity when the context is one. Later setters change the text, the background and the
 * right-side actions, and each checks its view for null first.
 */
package com.tg.component.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tg.component.R;
import com.tg.component.utils.DensityUtils;
import com.tg.component.utils.StatusBarUtil;

/**
 * 通用标题栏
 */
public class TitleLayout extends LinearLayout {
    private LinearLayout mTitleRoot;
    private RelativeLayout mTitleView;
    private ImageView mTitleIvBack;
    private TextView mTitleTvTitle;
    private TextView mTitleRight;
    private ImageView mRightImg;
    /**
     * Title from the XML attribute, kept so that initView can apply it after inflation.
     */
    private String title;
    /**
     * Spacer whose height is set to the status bar height only when hasStatusBar is called.
     */
    private View mStatusBar;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 读取自定义属性的值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);
        title = typedArray.getString(R.styleable.TitleLayout_title);
        int titleColor = typedArray.getColor(R.styleable.TitleLayout_title_text_color, getResources().getColor(R.color.black));//放在回收前获取属性值
        int ivBackTintColor = typedArray.getColor(R.styleable.TitleLayout_back_tint_color, getResources().getColor(R.color.black));
        // Defaults to false, so the spacer keeps its layout height unless the attribute is set.
        boolean has_status_bar = typedArray.getBoolean(R.styleable.TitleLayout_has_status_bar, false);
        // Read as a Drawable, so the attribute may be a colour or a drawable. It is null when
        // unset, which leaves the layout's own background in place.
        Drawable background = typedArray.getDrawable(R.styleable.TitleLayout_title_bg_color);
        typedArray.recycle();
        //加载XML文件
        inflate(context, R.layout.title_layout, this);
        initView();

        // Recolours the back icon to the attribute colour, black by default.
        mTitleIvBack.setImageTintList(ColorStateList.valueOf(ivBackTintColor));
        mTitleTvTitle.setTextColor(titleColor);
        if (has_status_bar) {
            hasStatusBar();
        }
        if (background != null) {
            setTitleBg(background);
        }
    }

    private void initView() {

        mTitleRoot = this.findViewById(R.id.title_ll_root);

        mStatusBar = findViewById(R.id.status_bar);
        mTitleView = findViewById(R.id.title_rl);
        mTitleIvBack = findViewById(R.id.title_iv_back);
        mTitleTvTitle = findViewById(R.id.title_tv_title);
        mTitleRight = findViewById(R.id.title_right_text);
        mRightImg = findViewById(R.id.title_right_img);

        mTitleIvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context, such as a
                // wrapping context, the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // The constructor assigns title before inflating, so the attribute value is available
        // here; a null title leaves the text empty.
        setTitle(title);
    }



    /**
     * 设置返回按钮的可见性
     */
    public void setBackImageVisibility(int visibility) {
        if (mTitleIvBack != null) {
            mTitleIvBack.setVisibility(visibility);
        }
    }

    public void hasStatusBar() {
        if (mStatusBar != null) {
            // Changes the layout params height in place without calling setLayoutParams. It relies
            // on a layout pass coming after the call.
            mStatusBar.getLayoutParams().height = StatusBarUtil.getStatusHeight(getContext());
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        if (mTitleTvTitle != null) {
            mTitleTvTitle.setText(title);
        }
    }

    public void setTitleBgColor(int colorId) {
        if (mTitleRoot != null) {
            // Takes a colour resource id, not a colour value, and resolves it through
            // ContextCompat.
            mTitleRoot.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public void setTitleBg(Drawable drawable) {
        if (mTitleRoot != null) {
            // Replaces the whole root background, including any colour set by setTitleBgColor.
            mTitleRoot.setBackground(drawable);
        }
    }

    /**
     * 设置文字和文字的点击事件
     */
    public void setPostText(String text, OnClickListener listener) {
        if (mTitleRight != null) {
            // The right text becomes visible whenever text is set; before that, its visibility
            // comes from the layout.
            mTitleRight.setVisibility(VISIBLE);
            mTitleRight.setText(text);
            mTitleRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置图片和图片的点击事件
     */
    public void setPostImg(int resId, OnClickListener listener) {
        if (mRightImg != null) {
            mRightImg.setVisibility(VISIBLE);
            mRightImg.setImageResource(resId);
            mRightImg.setOnClickListener(listener);
        }
    }

    /**
     * Shows the right image with whatever image the layout already gives it and only attaches the
     * listener.
     */
    public void setPostImg(OnClickListener listener) {
        if (mRightImg != null) {
            mRightImg.setVisibility(VISIBLE);
            mRightImg.setOnClickListener(listener);
        }
    }


    public void setPostImgVisibility(int visibility) {
        if (mRightImg != null) {
            mRightImg.setVisibility(visibility);
        }
    }

    public void setPostTextVisibility(int visibility) {
        if (mTitleRight != null) {
            mTitleRight.setVisibility(visibility);
        }
    }

    /**
     * Moves the right text from the parent's right edge to just left of the right image, with a
     * right margin, and restyles it as plain 15dp text. The cast requires the text to sit in a
     * RelativeLayout, and LEFT_OF depends on the right image having an id.
     */
    public void setPostTextAlignLeft() {
        if (mTitleRight != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleRight.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, mRightImg.getId());
            layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 15);
            mTitleRight.setLayoutParams(layoutParams);
            // Clears any background so that only the text shows.
            mTitleRight.setBackground(null);
            mTitleRight.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333));
            mTitleRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            setPostTextVisibility(View.VISIBLE);
        }
    }
}
