/*
 * Loads images into ImageViews through Glide behind one shared instance. Each public load method
 * only picks a LoadOption and a GIF flag and hands off to the private load. That method formats
 * string urls, applies placeholder, error image, disk cache mode and fit, attaches the optional
 * listener, and starts the request into the view. The cache methods call Glide directly: memory is
 * cleared on the calling thread, disk on a new thread.
 */
package com.tg.component.glide.strategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tg.component.glide.GlideUtils;

/**
 * The app's image loader, on Glide. String urls go through {@link GlideUtils#formatUrl} first,
 * so file ids of the server load as well as full addresses.
 */
public class ImageLoader implements IImageLoadStrategy {

    /**
     * Holds no state, so one instance serves every caller.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static IImageLoadStrategy get() {
        return INSTANCE;
    }

    private ImageLoader() {
    }

    @Override
    public void loadImage(ImageView imageView, Object url) {
        load(imageView, url, option(null, DiskCacheStrategyEnum.AUTOMATIC), null, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat) {
        load(imageView, url, option(null, diskCacheStrat), null, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener) {
        load(imageView, url, option(null, diskCacheStrat), loadListener, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat) {
        load(imageView, url, option(placeholderDrawable, diskCacheStrat), null, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener) {
        load(imageView, url, option(placeholderDrawable, diskCacheStrat), loadListener, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, ILoadListener loadListener) {
        load(imageView, url, option(null, DiskCacheStrategyEnum.AUTOMATIC), loadListener, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, LoadOption loadOption) {
        load(imageView, url, loadOption, null, false);
    }

    @Override
    public void loadImage(ImageView imageView, Object url, LoadOption loadOption, ILoadListener loadListener) {
        load(imageView, url, loadOption, loadListener, false);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url) {
        load(imageView, url, option(null, DiskCacheStrategyEnum.AUTOMATIC), null, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat) {
        load(imageView, url, option(placeholderDrawable, diskCacheStrat), null, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat) {
        load(imageView, url, option(null, diskCacheStrat), null, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener) {
        load(imageView, url, option(null, diskCacheStrat), loadListener, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrat, ILoadListener loadListener) {
        load(imageView, url, option(placeholderDrawable, diskCacheStrat), loadListener, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, ILoadListener loadListener) {
        load(imageView, url, option(null, DiskCacheStrategyEnum.AUTOMATIC), loadListener, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, LoadOption loadOption) {
        load(imageView, url, loadOption, null, true);
    }

    @Override
    public void loadGifImage(ImageView imageView, Object url, LoadOption loadOption, ILoadListener loadListener) {
        load(imageView, url, loadOption, loadListener, true);
    }

    @Override
    public void clearMemoryCache(Context context) {
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    /**
     * Glide clears its disk cache only off the main thread.
     */
    @Override
    public void clearDiskCache(Context context) {
        // The application context keeps the background thread from holding on to an activity.
        Context app = context.getApplicationContext();
        new Thread(() -> Glide.get(app).clearDiskCache()).start();
    }

    @Override
    public void clearCache(Context context) {
        clearMemoryCache(context);
        clearDiskCache(context);
    }

    /**
     * The placeholder doubles as the error image, so a failed load keeps showing it; a null
     * strategy leaves LoadOption's AUTOMATIC in place.
     */
    private static LoadOption option(Drawable placeholder, DiskCacheStrategyEnum diskCacheStrat) {
        LoadOption option = new LoadOption();
        option.placeholder = placeholder;
        option.error = placeholder;
        if (diskCacheStrat != null) {
            option.diskCacheStrategy = diskCacheStrat;
        }
        return option;
    }

    private static void load(ImageView imageView, Object url, LoadOption option, ILoadListener listener, boolean gif) {
        // No view, no request: the call just returns and a passed listener is never told.
        if (imageView == null) {
            return;
        }
        if (url instanceof String) {
            // Only strings are rewritten; any other model type reaches Glide as given.
            url = GlideUtils.formatUrl((String) url);
        }
        // Glide.with(imageView) ties the request to the lifecycle of the view's host, and into()
        // clears any earlier request on the same view.
        RequestBuilder<?> builder = gif ? Glide.with(imageView).asGif().load(url) : Glide.with(imageView).load(url);
        // Callers of the LoadOption overloads may pass null; the defaults are then no placeholder,
        // AUTOMATIC caching and no forced fit.
        if (option == null) {
            option = new LoadOption();
        }
        builder = builder.placeholder(option.placeholder).error(option.error)
                .diskCacheStrategy(diskCacheStrategy(option.diskCacheStrategy));
        switch (option.align == null ? AlignEnum.DEFAULT : option.align) {
            case CENTER_CROP:
                builder = builder.centerCrop();
                break;
            case CENTER_INSIDE:
                builder = builder.centerInside();
                break;
            case FIT_CENTER:
                builder = builder.fitCenter();
                break;
            case CIRCLE_CROP:
                builder = builder.circleCrop();
                break;
            // DEFAULT sets no transformation, which leaves Glide to pick one from the ImageView's
            // scale type inside into().
            default:
                break;
        }
        if (listener != null) {
            builder = addListener(builder, listener);
        }
        builder.into(imageView);
    }

    /**
     * Generic over the resource type, so that once the wildcard builder is captured the listener
     * matches it: Drawable for plain loads, GifDrawable for GIFs.
     */
    private static <R> RequestBuilder<R> addListener(RequestBuilder<R> builder, ILoadListener listener) {
        return builder.listener(new RequestListener<R>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<R> target, boolean isFirstResource) {
                listener.onLoadFailed(e);
                // Returning false lets Glide go on and show the error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
                listener.onLoadSuccess();
                // Likewise false lets Glide put the image into the view after the listener hears
                // of success.
                return false;
            }
        });
    }

    private static DiskCacheStrategy diskCacheStrategy(DiskCacheStrategyEnum strategy) {
        // Null falls back to AUTOMATIC, as does any constant without its own case.
        switch (strategy == null ? DiskCacheStrategyEnum.AUTOMATIC : strategy) {
            case ALL:
                return DiskCacheStrategy.ALL;
            case NONE:
                return DiskCacheStrategy.NONE;
            case DATA:
                return DiskCacheStrategy.DATA;
            case RESOURCE:
                return DiskCacheStrategy.RESOURCE;
            default:
                return DiskCacheStrategy.AUTOMATIC;
        }
    }
}
