/*
 * Draws an avatar inside a rounded card in one of three modes: a grid of up to four images for a
 * group, one image for a user, or one character of text as a fallback. Each public setter switches
 * the mode through setShowModel, which makes one of the three views visible, and then fills that
 * view. The VIP setters add a foreground ring and a 2 dp inset when the flag is positive and
 * AppConfig.SHOW_USER_VIP is on.
 */
package com.app.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.app.im.R;
import com.tg.commonlibrary.AppConfig;
import com.tg.component.glide.GlideUtils;
import com.tg.component.utils.DensityUtils;

import java.util.List;

public class UserAndGroupHeadView extends FrameLayout {

    private CardView cardView;
    private ImageView iv1, iv2, iv3, iv4;
    private ImageView ivOne;
    private TextView tvText;
    private LinearLayout llMulti;

    public UserAndGroupHeadView(Context context) {
        this(context, null);
    }

    public UserAndGroupHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Selects which of the three child views setShowModel makes visible.
     */
    enum ShowModel {
        MULTI_IMAGE, // 显示4个图片，群头像模式
        ONE_IMAGE, // 显示1个图片，用户头像模式
        ONE_TEXT; // 显示1个文本，默认头像模式
    }

    public int[] bgColors = {R.color.color_2B71FF, R.color.color_F73D3D, R.color.color_FF6003, R.color.color_ED4A47};


    public UserAndGroupHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserAndGroupHeadView);
        // Reads card_radius from the XML attributes, falling back to 10 pixels when the attribute
        // is absent.
        float radius = typedArray.getDimension(R.styleable.UserAndGroupHeadView_card_radius, 10);
        typedArray.recycle();

        inflate(context, R.layout.layout_group_head, this);
        cardView = (CardView) findViewById(R.id.group_card);
        iv1 = (ImageView) findViewById(R.id.iv_1);
        iv2 = (ImageView) findViewById(R.id.iv_2);
        iv3 = (ImageView) findViewById(R.id.iv_3);
        iv4 = (ImageView) findViewById(R.id.iv_4);
        ivOne = (ImageView) findViewById(R.id.iv_one);
        tvText = (TextView) findViewById(R.id.tv_text);
        llMulti = (LinearLayout) findViewById(R.id.ll_multi);

        // A zero or negative radius keeps the corner radius the card gets from the layout.
        if (radius > 0) {
            cardView.setRadius(radius);
        }
    }

    /**
     * Null or empty lists are ignored. Images beyond the fourth are dropped, and slots the list
     * does not reach are cleared.
     */
    public void setData(List<String> userHeadList) {
        if (userHeadList == null || userHeadList.size() == 0) {
            return;
        }

        // If the first grid view is missing, the method returns before switching the mode.
        if (iv1 == null) {
            return;
        }

        setShowModel(ShowModel.MULTI_IMAGE);
        int resPlaceholder = R.mipmap.ic_avatar;
        iv2.setImageDrawable(null);
        iv3.setImageDrawable(null);
        iv4.setImageDrawable(null);
        // 最多加载4张图片
        GlideUtils.loadImage(getContext(), userHeadList.get(0), iv1, resPlaceholder);
        // Example: three URLs load iv1 to iv3 and leave iv4 blank, and six URLs load only the
        // first four. Each load passes the default avatar as its placeholder.
        if (userHeadList.size() == 2) {
            GlideUtils.loadImage(getContext(), userHeadList.get(1), iv2, resPlaceholder);
        } else if (userHeadList.size() == 3) {
            GlideUtils.loadImage(getContext(), userHeadList.get(1), iv2, resPlaceholder);
            GlideUtils.loadImage(getContext(), userHeadList.get(2), iv3, resPlaceholder);
        } else if (userHeadList.size() >= 4) {
            GlideUtils.loadImage(getContext(), userHeadList.get(1), iv2, resPlaceholder);
            GlideUtils.loadImage(getContext(), userHeadList.get(2), iv3, resPlaceholder);
            GlideUtils.loadImage(getContext(), userHeadList.get(3), iv4, resPlaceholder);
        }
    }


    /**
     * 设置显示模式
     */
    private void setShowModel(ShowModel model) {
        // Each mode leaves exactly one of the three views visible.
        if (model == ShowModel.MULTI_IMAGE) {// 4个头像模式
            llMulti.setVisibility(VISIBLE);
            ivOne.setVisibility(GONE);
            tvText.setVisibility(GONE);
        } else if (model == ShowModel.ONE_IMAGE) {// 一个图片模式
            llMulti.setVisibility(GONE);
            ivOne.setVisibility(VISIBLE);
            tvText.setVisibility(GONE);
        } else if (model == ShowModel.ONE_TEXT) {// 一个文本模式
            llMulti.setVisibility(GONE);
            ivOne.setVisibility(GONE);
            tvText.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置单个头像为图片模式
     */
    public void setOneImageUrl(String url) {
        // This is posted to the view's queue, so the mode switch and the load happen later. A
        // setOneText call made right after this would be replaced by image mode when the runnable
        // runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (ivOne != null) {
                    setShowModel(ShowModel.ONE_IMAGE);
                    GlideUtils.loadHeadImage(getContext(), url, ivOne);
                }
            }
        });
    }

    /***
     * 设置显示第一个字符
     */
    public void setOneText(String userName) {
        if (tvText != null) {
            setShowModel(ShowModel.ONE_TEXT);
            // An empty name still switches to text mode but keeps whatever text was shown before.
            if (!TextUtils.isEmpty(userName)) {
                // Takes the first UTF-16 char, e.g. "Alice" gives "A".
                String textString = userName.substring(0, 1);
                tvText.setText(textString);
            }
        }
    }

    /***
     * 设置单个头像vip样式
     */
    public void setOneImageVIP(int isVip) {
        if (ivOne != null) {
            // Both conditions are needed: a positive isVip and the SHOW_USER_VIP switch. Any other
            // case resets the padding and the foreground.
            if(isVip>0&&AppConfig.SHOW_USER_VIP){
                // The 2 dp padding shrinks the picture inside the view, leaving a band for the
                // ring drawable.
                int padding = DensityUtils.dip2px(getContext(), 2);
                ivOne.setPadding(padding, padding, padding, padding);
                ivOne.setForeground(getContext().getDrawable(R.mipmap.ic_vip_head_bg));
            }else{
                int padding = 0;
                ivOne.setPadding(padding, padding, padding, padding);
                ivOne.setForeground(null);
            }
        }
    }

    /***
     * 设置单个文字头像vip样式
     */
    public void setOneTextVIP(int isVip) {
        if (tvText != null && ivOne != null) {
            if (isVip>0 && AppConfig.SHOW_USER_VIP) {
                // ivOne is emptied and shown so that only its foreground ring frames the text,
                // which gets 2 dp margins to sit inside the ring.
                clearOneImage();
                ivOne.setVisibility(VISIBLE);
                FrameLayout.LayoutParams layoutParams = (LayoutParams) tvText.getLayoutParams();
                int padding = DensityUtils.dip2px(getContext(), 2);
                layoutParams.setMargins(padding, padding, padding, padding);
                tvText.setLayoutParams(layoutParams);
                ivOne.setForeground(getContext().getDrawable(R.mipmap.ic_vip_head_bg));
            } else {
                // Only the ring is removed. The text margins and ivOne's visibility set by the VIP
                // branch stay as they are.
                ivOne.setForeground(null);
            }
        }
    }


    public void clearOneImage() {
        // Only the single image is cleared. The mode and the foreground are not changed.
        if (ivOne != null) {
            ivOne.setImageDrawable(null);
        }
    }
}
