/*
 * Called when the slide-back gesture completes, so the current screen exits.
 */
package com.tg.component.slideback.callback;

public interface SlideBackCallBack {
    /**
     * 退出当前界面回调
     */
    void onSlideBack();
}
