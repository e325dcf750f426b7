package com.tg.component.imagechooser.ImgUtil;

import android.graphics.Bitmap;

/**
 * HTTP请求回调接口
 */
public interface HttpCallBackListener {

    /**
     * 请求成功回调
     */
    void onFinish(Bitmap bitmap);

    /**
     * 请求失败回调
     */
    void onError(Exception e);

}
