package com.tg.component.glide.strategy;

import android.graphics.drawable.Drawable;

/**
 * How one image is loaded: placeholder and error images, disk cache mode and how it fits its view.
 */
public class LoadOption {
    public Drawable placeholder;
    public Drawable error;
    /**
     * Defaults for fields left alone: the automatic disk cache and no fitting transform.
     */
    public DiskCacheStrategyEnum diskCacheStrategy = DiskCacheStrategyEnum.AUTOMATIC;
    public AlignEnum align = AlignEnum.DEFAULT;
}
