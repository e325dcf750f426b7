package com.tg.component.camera.cropper;

import android.graphics.Bitmap;

/**
 * 图片裁剪接口
 *
 */
public interface CropListener {
    /**
     * 完成
     *
     * @param newBit 剪裁后的图片
     */
    void onFinish(Bitmap newBit);
}
