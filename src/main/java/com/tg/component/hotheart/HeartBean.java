/*
 * Package-private field holder: position, alpha, degrees, paint, scanle and a count.
 */
package com.tg.component.hotheart;

import android.graphics.Paint;

public class HeartBean {
    int X;
    int Y;
    int alpha;
    int degrees;
    Paint paint;
    float scanle;
    int count = 0;
}
