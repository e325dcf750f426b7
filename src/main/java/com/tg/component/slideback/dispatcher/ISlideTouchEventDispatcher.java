package com.tg.component.slideback.dispatcher;

import android.view.View;

import com.tg.component.slideback.SlideInfo;
import com.tg.component.slideback.callback.SlideBackCallBack;

/**
 * 手势滑动回调
 */
public interface ISlideTouchEventDispatcher extends View.OnTouchListener {

    /**
     * 初始化
     */
    ISlideTouchEventDispatcher init(SlideInfo info, SlideBackCallBack slideCallBack, OnSlideUpdateListener slideUpdateListener);

    /**
     * 手势即将滑动
     * @param isLeft 是否是从左边
     * @param maxSlideWidth 最大滑动距离
     */
    void updateSlideLength(boolean isLeft,float maxSlideWidth);

    /**
     * 手势滑动
     * @param isLeft 是否是从左边
     * @param slideWidth 滑动距离
     */
    void updateSlidePosition(boolean isLeft,int slideWidth);

}
