package com.tg.component.glide.strategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * image load strategy
 */

public interface IImageLoadStrategy {
    /**
     * load image operation
     *
     * @param imageView image view
     * @param url       resource url
     */
    void loadImage(ImageView imageView, Object url);

    /**
     * load image operation
     *
     * @param imageView      image view
     * @param url            resource url
     * @param diskCacheStrat diskCacheStrat
     */
    void loadImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat);
    /**
     * load image operation
     *
     * @param imageView      image view
     * @param url            resource url
     * @param diskCacheStrat diskCacheStrat
     */
    void loadImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener);
    /**
     * load image operation
     *
     * @param imageView           image view
     * @param url                 resource url
     * @param placeholderDrawable placeholder
     * @param diskCacheStrat      diskCacheStrat
     */
    void loadImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat);
    /**
     * load image operation
     *
     * @param imageView           image view
     * @param url                 resource url
     * @param placeholderDrawable placeholder
     */
    void loadImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener);

    /**
     * load image operation
     *
     * @param imageView image view
     * @param url       resource url
     * @param loadListener load listener callback
     */
    void loadImage(ImageView imageView, Object url, ILoadListener loadListener);


    /**
     * load image with option
     *
     * @param imageView image view
     * @param url       resource url
     * @param loadOption load option to dowload
     */
    void loadImage(ImageView imageView, Object url, LoadOption loadOption);
    /**
     * load image with option
     *
     * @param imageView image view
     * @param url       resource url
     * @param loadOption load option to dowload
     * @param loadListener load listener callback
     */
    void loadImage(ImageView imageView, Object url, LoadOption loadOption, ILoadListener loadListener);

    /**
     * load image operation
     *
     * @param imageView image view
     * @param url       resource url
     */
    void loadGifImage(ImageView imageView, Object url);

    /**
     * load image operation
     *
     * @param imageView           image view
     * @param url                 resource url
     * @param placeholderDrawable placeholder
     */
    void loadGifImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat);

    /**
     * load image operation
     *
     * @param imageView      image view
     * @param url            resource url
     * @param diskCacheStrat diskCacheStrat
     */
    void loadGifImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat);
    /**
     * load image operation
     *
     * @param imageView      image view
     * @param url            resource url
     * @param diskCacheStrat diskCacheStrat
     */
    void loadGifImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener);
    /**
     * load image operation
     *
     * @param imageView           image view
     * @param url                 resource url
     * @param placeholderDrawable placeholder
     * @param diskCacheStrat      diskCacheStrat
     * @param loadListener load listener callback
     */
    void loadGifImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener);
    /**
     * load image operation
     *
     * @param imageView image view
     * @param url       resource url
     * @param loadListener load listener callback
     */
    void loadGifImage(ImageView imageView, Object url, ILoadListener loadListener);


    /**
     * load image with option
     *
     * @param imageView  image view
     * @param url        resource url
     * @param loadOption load option to dowload
     */
    void loadGifImage(ImageView imageView, Object url, LoadOption loadOption);

    /**
     * load image with option
     *
     * @param imageView    image view
     * @param url          resource url
     * @param loadOption   load option to dowload
     * @param loadListener load listener callback
     */
    void loadGifImage(ImageView imageView, Object url, LoadOption loadOption, ILoadListener loadListener);


    /**
     * clean memory cache
     */
    void clearMemoryCache(Context context);
    /**
     * clean disk cache
     */
    void clearDiskCache(Context context);
    /**
     * clean cache both in memory and disk
     */
    void clearCache(Context context);
}
