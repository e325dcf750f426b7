/*
 * Receives the slide length before a swipe and the position during it.
 */
package com.tg.component.slideback.dispatcher;

public interface OnSlideUpdateListener {

    void updateSlideLength(boolean isLeft,float maxSlideWidth);

    void updateSlidePosition(boolean isLeft,int slideWidth);

}
