package com.app.im.util;

import android.content.Context;
import android.view.ViewGroup;

import com.app.im.bean.EMImageMessageBody;
import com.app.im.bean.EMMessage;
import com.tg.component.utils.DensityUtils;

/**
 * Display size of image and video bubbles.
 */
public class IMImageUtil {

    private static final int MAX_SIZE_DP = 150;
    private static final int MIN_SIZE_DP = 60;

    /**
     * The picture size of the message scaled, keeping its aspect ratio, so that the longer side is
     * at most 150 dp and the shorter one at least 60 dp; a square of 120 dp when the size is unknown.
     */
    public static ViewGroup.LayoutParams getImageShowSize(Context context, EMMessage message) {
        int max = DensityUtils.dip2px(context, MAX_SIZE_DP);
        int min = DensityUtils.dip2px(context, MIN_SIZE_DP);
        int width = 0;
        int height = 0;
        if (message != null && message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            width = body.getWidth();
            height = body.getHeight();
        }
        // A body that is not an image, or a missing width or height, gives the 120 dp square.
        if (width <= 0 || height <= 0) {
            int size = DensityUtils.dip2px(context, 120);
            return new ViewGroup.LayoutParams(size, size);
        }
        // The longer side becomes exactly max, so small pictures are scaled up too. At density 1,
        // 600×200 gives scale 0.25 and 150×50, and the height is then raised to 60, giving 150×60.
        float scale = (float) max / Math.max(width, height);
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        return new ViewGroup.LayoutParams(Math.max(w, min), Math.max(h, min));
    }
}
