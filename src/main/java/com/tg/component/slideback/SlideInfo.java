package com.tg.component.slideback;

/**
 * How a slide-back gesture is measured (pixels): the screen edge it must start in, the distance
 * that counts as a full slide, and how far the view follows the finger.
 */
public class SlideInfo {
    public int sideSlideLength;
    public float maxSlideLength;
    /**
     * At 1 the view moves exactly with the finger.
     */
    public float dragRate = 1f;
}
