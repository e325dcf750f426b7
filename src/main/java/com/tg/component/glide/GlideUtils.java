/*
 * Wraps Glide image loading in static helpers that build a request with preset placeholder, error,
 * crop, cache and transform options and deliver the result to an ImageView, a TextView, a returned
 * Bitmap or a cached file. Paths without a dot are turned into full addresses by formatUrl in the
 * first group of loaders, up to loadImageNoCenterCropByBitmap. Those loaders return early on a
 * null context or view and on a finishing or destroyed Activity, and most of them show a fallback
 * drawable for an empty path without starting a request. The later helpers pass their arguments
 * straight to Glide without these checks. resultBitmap waits on its calling thread and stores its
 * last result in a shared static field.
 */
package com.tg.component.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.tg.component.R;
import com.tg.component.utils.HttpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 *
 * Glide图像加载处理工具类，设置占位图，错误图，默认居中
 */
public class GlideUtils {
    /**
     * Written only by resultBitmap; each call overwrites it, with null when that call fails.
     */
    private static Bitmap mBitmap;//异步处理的图片
    /**
     * Placeholder and error both use the same drawable, so a failed load looks the same as one
     * still in progress.
     */
    public static final int placeholderSoWhite = R.drawable.icon_default_img;
    public static final int errorSoWhite = R.drawable.icon_default_img;
    /**
     * Avatar drawable used as placeholder, error image and empty-path fallback by loadHeadImage
     * and loadCircleImage.
     */
    private static final int defaultCircle = R.mipmap.ic_avatar;

    /**
     * 根据url 格式 设置相应的请求路径
     * 如果图片地址有“.”的，就说明是直接的http协议，所以可以直接获取;
     * 如果没有说明是相对地址，需要自己拼成绝对地址
     *
     * @param path 图片的url
     * @return String 图片真实的路径
     */
    public static String formatUrl(String path) {
        // Any dot counts as a full address, e.g. "a/b.jpg" is returned unchanged while "abc123"
        // goes through HttpUtil.getFileUrl; null passes through untouched.
        if (path == null || path.contains(".")) {
            return path;
        } else {
            return HttpUtil.getFileUrl(path);
        }
    }

    /**
     * 矩形图像加载,使用默认错误图
     *
     * @param context   上下文
     * @param imagePath 图像资源
     * @param imageView 填充
     */
    public static void loadImage(Context context, String imagePath, ImageView imageView) {
        // Delegates with the default drawable, which the overload also uses as the placeholder.
        loadImage(context, imagePath, imageView, errorSoWhite);
    }

    /**
     * 矩形图像加载,自定义error
     *
     * @param context         上下文
     * @param imagePath       图像资源
     * @param imageView       填充
     * @param errorDrawbaleId errorDrawable
     */
    public static void loadImage(Context context, String imagePath, ImageView imageView, int errorDrawbaleId) {
        // With no view or no context to bind the request to, the call is dropped silently.
        if (context == null || imageView == null) return;

        // No request is started for an Activity that is finishing or destroyed, since its views
        // will not be shown again.
        if (checkDestroyed(context)) {
            return;
        }
        // A null or empty path shows the error drawable at once and starts no request.
        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(errorDrawbaleId);
            return;
        }

        String url = formatUrl(imagePath);
        // centerCrop fills the view; the same id is used for both placeholder and error.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(errorDrawbaleId)
                .placeholder(errorDrawbaleId);

        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载头像
     *
     * @param context   上下文
     * @param url       图像资源
     * @param imageView Imageview
     */
    public static void loadHeadImage(Context context, String url, ImageView imageView) {
        if (context == null || imageView == null) return;

        if (checkDestroyed(context)) {
            return;
        }
        // There is no empty-path check here, so a null or empty url still reaches Glide, with the
        // avatar set as placeholder and error.
        url = formatUrl(url);
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(context, 10));
        // DiskCacheStrategy.ALL keeps both the downloaded source and the transformed result on
        // disk, and dontAnimate shows the result without a crossfade.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(options)
                .placeholder(defaultCircle)
                .error(defaultCircle)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 圆角图像加载
     *
     * @param context    上下文
     * @param imagePath  图像地址
     * @param imageView  填充
     * @param roundCount 圆角弧度值
     */
    public static void loadRoundImage(Context context, String imagePath, ImageView imageView, int roundCount) {
        if (context == null || imageView == null) return;

        if (checkDestroyed(context)) {
            return;
        }

        // Unlike loadImage, the empty case shows the placeholder drawable, which is the same
        // resource as the error one.
        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(placeholderSoWhite);
            return;
        }

        String url = formatUrl(imagePath);
        // CenterCrop runs before RoundedCorners, so corners are rounded on the view-sized crop;
        // e.g. roundCount 20 gives each visible corner a 20 pixel radius.
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(roundCount)
        );
        // bitmapTransform makes the combined crop-and-round the only transformation on these
        // options.
        RequestOptions options = RequestOptions.bitmapTransform(multi);

        Glide.with(context)
                .load(url)
                .apply(options)
                .error(errorSoWhite)
                .placeholder(placeholderSoWhite)
                .into(imageView);
    }

    /**
     * 不平铺不拉伸矩阵图像加载
     *
     * @param context   上下文
     * @param imagePath 图像数据
     * @param imageView 填充
     */
    public static void loadImageNoCenterCrop(Context context, String imagePath, ImageView imageView) {
        if (context == null || imageView == null) return;

        if (checkDestroyed(context)) {
            return;
        }

        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(placeholderSoWhite);
            return;
        }

        String url = formatUrl(imagePath);
        // No transformation is set, so Glide chooses one from the ImageView's scale type when
        // loading into it.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 不平铺不拉伸矩阵图像加载(自定义大小)
     *
     * @param context   上下文
     * @param imagePath 图像数据
     * @param imageView 填充
     */
    public static void loadImageNoCenterCrop(Context context, String imagePath, ImageView imageView, int width, int height) {
        if (context == null || imageView == null) return;

        if (checkDestroyed(context)) {
            return;
        }

        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(placeholderSoWhite);
            return;
        }

        String url = formatUrl(imagePath);
        // override decodes at the given pixel size instead of the view's measured size, e.g. 200
        // and 100 give a 200x100 image whatever the view measures.
        RequestOptions options = new RequestOptions()
                .override(width, height)
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 圆圈圈头像显示,中心对齐
     *
     * @param context   上下文
     * @param imagePath 图像数据
     * @param imageView 填充
     */
    public static void loadCircleImage(Context context, String imagePath, ImageView imageView) {
        if (context == null || imageView == null) return;

        if (checkDestroyed(context)) {
            return;
        }

        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(defaultCircle);
            return;
        }

        String url = formatUrl(imagePath);
        // circleCrop masks the image to a circle, and dontAnimate lets the avatar appear at once
        // without a crossfade.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .circleCrop()
                .placeholder(defaultCircle)
                .error(defaultCircle)
                .dontAnimate();
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * Forces a fresh load of the image instead of reusing a cached copy, by giving each call a
     * unique signature.
     */
    public static void loadImageBySignature(Context context, String imagePath, ImageView imageView) {
        if (context == null || imageView == null) return;

        //加载回来时不显示原来的（已加载的），而是在后台刷新里面的图片
        if (checkDestroyed(context)) {
            return;
        }

        // No empty-path check: a null path passes through formatUrl unchanged.
        String thumbnail = formatUrl(imagePath);
        // The current time as signature makes each call's cache key new, so entries from earlier
        // calls never match and the image is fetched again.
        Glide.with(context).load(thumbnail)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(imageView);
    }

    /**
     * 不平铺不拉伸矩阵图像加载
     *
     * @param context   上下文
     * @param bitmap 图像数据
     * @param imageView 填充
     */
    public static void loadImageNoCenterCropByBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        // A null bitmap returns at once, unlike the path loaders, which show a fallback drawable.
        if (context == null || bitmap == null || imageView == null) return;

        if (checkDestroyed(context)) {
            return;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // Loading through Glide ties the bitmap to the view's request, so a later request on the
        // same view cancels this one.
        Glide.with(context)
                .load(bitmap)
                .apply(options)
                .into(imageView);
    }

    /**
     * Shows an image given as base64 text; no null, empty or lifecycle checks are made before the
     * request.
     */
    public static void loadBase64Image(Context context, String imagePath, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The text is appended to a data URI prefix with a fixed jpg type, e.g. a value X becomes
        // data:image/jpg;base64,X.
        Glide.with(context)
                .load("data:image/jpg;base64,"+ imagePath)
                .apply(options)
                .into(imageView);
    }

    /**
     * The path goes to Glide without formatUrl or guards, and the loading drawable serves as both
     * placeholder and error.
     */
    public static void loadVideoImage(Context context, String imagePath, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.channel_loading)
                .error(R.drawable.channel_loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(imagePath)
                .apply(options)
                .into(imageView);
    }

    /**
     * Built like loadVideoImage but with the home background as fallback, and both source and
     * result cached on disk.
     */
    public static void loadHomeBgImg(Context context, String imagePath, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.home_bg)
                .error(R.drawable.home_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(imagePath)
                .apply(options)
                .into(imageView);
    }

    /**
     * 预览本地图片
     * @param context  上下文
     * @param drawable 图片
     * @param imageView 填充
     */
    public static void previewImage(Context context, Uri drawable, ImageView imageView) {
        // dontTransform keeps the image as decoded; with no placeholder set, the view is empty
        // while the Uri loads.
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .error(R.drawable.ic_img_load_fail)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context)
                .load(drawable)
                .apply(options)
                .into(imageView);
    }

    /**
     * 预览本地图片
     * @param context  上下文
     * @param drawable 图片
     * @param imageView 填充
     */
    public static void localImage(Context context, Drawable drawable, ImageView imageView) {
        // The Drawable model is shown as given, and dontTransform stops any crop being applied to
        // it.
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .dontAnimate();
        Glide.with(context)
                .load(drawable)
                .apply(options)
                .into(imageView);
    }

    /**
     * 预览本地图片
     * @param context  上下文
     * @param drawable 图片
     * @param imageView 填充
     */
    public static void localImage(Context context, int drawable, ImageView imageView) {
        // The int is a resource id, loaded with the same options as the Drawable overload.
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .dontAnimate();
        Glide.with(context)
                .load(drawable)
                .apply(options)
                .into(imageView);
    }

    /**
     * 预览本地图片
     * @param context  上下文
     * @param bitmap 图片
     * @param imageView 填充
     */
    public static void localBitmapImage(Context context, Bitmap bitmap, ImageView imageView) {
        // Same options as localImage, applied to a Bitmap already held in memory.
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .dontAnimate();
        Glide.with(context)
                .load(bitmap)
                .apply(options)
                .into(imageView);
    }

    /**
     * 设置本地视频第一帧
     * @param context  上下文
     * @param videoUri 视频路径
     * @param imageView 填充
     */
    public static void localVideoImg(Context context, String videoUri, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .dontAnimate();
        // setDefaultRequestOptions updates the defaults of the RequestManager returned for this
        // context, so they also apply to later loads through it; frame(3000L) asks for the frame
        // at 3000 microseconds, i.e. 3 ms, which at 30 fps still falls inside the first frame.
        Glide.with(context)
                .setDefaultRequestOptions(new RequestOptions().frame(3000L).centerCrop())
                .load(videoUri)
                .apply(options)
                .into(imageView);
    }

    /**
     * 异步处理图片，转为Bitmap返回
     * @param context  上下文
     * @param url      图播放图片路径
     */
    public static Bitmap resultBitmap(Context context, String url) {
        // The placeholder and error ids have no view to appear on here, because the result is read
        // from the future.
        RequestOptions options = new RequestOptions()
                .dontTransform()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .dontAnimate();
        // The request is waited on with get, so the caller receives the bitmap for this url;
        // the result is also kept in the shared static mBitmap.
        try {
            // asBitmap forces a Bitmap result, and submit().get() waits on the calling thread
            // until Glide finishes or throws.
            Bitmap resource = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .submit()
                    .get();
            // Scales to a fixed 60x60 with filtering and ignores the aspect ratio, e.g. a 120x60
            // source is squeezed to half its width.
            mBitmap = Bitmap.createScaledBitmap(resource, 60, 60, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed request returns null, not the bitmap of an earlier url.
            mBitmap = null;
        }
        return mBitmap;
    }

    /**
     *
     * @param context     上下文
     * @param url         图播放图片路径
     * @param imageView 填充
     * @param width       指定图像宽度
     * @param height      指定图像高度
     */
    public static void loadImageSize(Context context, String url, ImageView imageView, int width, int height) {
        // override sets the decode size in pixels, and centerCrop then fills that box, e.g. 100
        // and 50 give a 100x50 image cut from the middle of the source.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .override(width, height)//指定图片大小
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Skips the memory cache so each call decodes again, while the disk copies of source and
     * result still avoid a new download.
     */
    public static void loadImageSkipMemoryCache(Context context, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderSoWhite)
                .error(errorSoWhite)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 预加载
     *
     * @param context 上下文
     * @param url     播放图片路径
     */
    public static void preloadImage(Context context, String url) {
        // preload fetches and caches the image without showing it; only later loads whose size and
        // options match reuse that cached result.
        Glide.with(context)
                .load(url)
                .preload();
    }

    /**
     *
     * @param context  上下文
     * @param url      图播放图片路径
     * @param textView  填充
     * @param position  图片位置，对应设置Drawable
     */
    public static void loadCompoundDrawables(Context context, String url, TextView textView, int position) {
        // Loads into a custom target instead of a view, because the result goes into the
        // TextView's compound drawables.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Wrapping with the context's resources gives the drawable the screen
                        // density for its intrinsic bounds.
                        Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                        // A position outside 0 to 3 matches no case, so the bitmap is loaded but
                        // never shown.
                        switch (position) {
                            // 0:上
                            case 0:
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                                break;
                            // 1:下
                            case 1:
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                                break;
                            // 2:左
                            case 2:
                                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                break;
                            // 3:右
                            case 3:
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                break;
                        }
                    }
                });
    }

    /**
     * 圆角矩形图像加载
     *
     * @param context   上下文
     * @param url       圆角图像地址
     * @param imageView 填充
     */
    public static void loadRoundCircleImage(Context context, String url, ImageView imageView) {
        // Fixed 20 pixel radius with no crop transform, unlike loadRoundImage, so the corners are
        // rounded on the image as decoded.
        RequestOptions bitmapOptions = RequestOptions.bitmapTransform(new RoundedCorners(20))//加载圆角
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
        Glide.with(context).load(url).apply(bitmapOptions).into(imageView);
    }

    /**
     * 圆角矩形图像加载
     *
     * @param context   上下文
     * @param url       圆角图像地址
     * @param imageView 填充
     */
    public static void loadCustRoundCircleImage(Context context, String url, ImageView imageView, RoundedCornersTransformation.CornerType type) {
        // RoundedCornersTransformation with radius 45 and margin 0 rounds only the corners chosen
        // by type, e.g. only the top two.
        RequestOptions bitmapOptions = RequestOptions.bitmapTransform(new RoundedCornersTransformation(45, 0, type))//加载圆角
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        Glide.with(context).load(url).apply(bitmapOptions).into(imageView);
    }

    /**
     * 模糊处理图像加载，模糊值默认为80
     *
     * @param context 上下文
     * @param url     播放图片路径
     */
    public static void loadBlurImage(Context context, String url, ImageView imageView) {
        loadBlurImage(context, url, imageView, 80);
    }

    /**
     * 模糊处理图像加载
     *
     * @param context 上下文
     * @param url     播放图片路径
     * @param radius  模糊系数
     */
    public static void loadBlurImage(Context context, String url, ImageView imageView, int radius) {
        // The radius goes straight to BlurTransformation with no bounds check; the blurred result
        // is what the disk cache keeps.
        RequestOptions bitmapOptions = RequestOptions.bitmapTransform(new BlurTransformation(radius))//加载模糊处理图片
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
        Glide.with(context).load(url).apply(bitmapOptions).into(imageView);
    }

    /**
     * 加载灰度处理图片
     *
     * @param context   上下文
     * @param url   播放图片路径
     */
    public static void loadBlackImage(Context context, String url, ImageView imageView) {
        // GrayscaleTransformation replaces colour with grey levels before the bitmap reaches the
        // view.
        RequestOptions bitmapOptions = RequestOptions.bitmapTransform(new GrayscaleTransformation())//转换灰度
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate();
        Glide.with(context)
                .load(url)
                .apply(bitmapOptions)
                .into(imageView);
    }

    /**
     * 加载gif动画
     *
     * @param context   上下文
     * @param drawable  播放图片路径
     * @param imageView 填充
     * @param loopCount 动画播放次数
     */
    public static void loadGif(Context context, int drawable, ImageView imageView, final int loopCount) {
        // A custom target lets the GifDrawable get its loop count and be started by hand; a result
        // that is not a GIF is ignored and the view stays unchanged.
        Glide.with(context).load(drawable).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                if (drawable instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) drawable;
                    // The loop count is set before start so it applies from the first pass, e.g. 2
                    // plays the animation twice.
                    gifDrawable.setLoopCount(loopCount);
                    imageView.setImageDrawable(drawable);
                    gifDrawable.start();
                }
            }
        });
    }

    /**
     * Called by loadOneTimeGif once its computed play time has passed.
     */
    public interface GifListener {
        void gifPlayComplete();
    }

    /**
     * 加载 GIF 加载完毕（播放完毕）回调
     *
     * @param context  上下文
     * @param model    播放图片路径
     * @param imageView  填充
     * @param gifListener  监听
     */
    public static void loadOneTimeGif(Context context, Object model, ImageView imageView, GifListener gifListener) {
        // asGif accepts only animated GIF results, so a model of another format fails to load.
        Glide.with(context)
                .asGif()
                .load(model)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure as usual and show the
                        // error state on the target.
                        return false;
                    }

                    // 用反射获取 gif 的播放时间，使用非常不稳定，如果有更好的办法，可以改进
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // Reaches the decoder through GifDrawable.state, then its frameLoader,
                            // then its gifDecoder, whose getDelay(int) gives one frame's delay in
                            // milliseconds.
                            Field stateField = GifDrawable.class.getDeclaredField("state");//在GifDrawable下查找名称为state的字段
                            stateField.setAccessible(true);
                            Field gifFrameLoaderField = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState").getDeclaredField("frameLoader");//查找类名为GifState下的字段frameLoader
                            gifFrameLoaderField.setAccessible(true);
                            Field gifDecoderField = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredField("gifDecoder");//查找类GifFrameLoader字段为gifDecoder
                            gifDecoderField.setAccessible(true);
                            Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                            Object gifDecoder = gifDecoderField.get(gifFrameLoaderField.get(stateField.get(resource)));
                            Method getDelayMethod = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
                            getDelayMethod.setAccessible(true);
                            //设置播放次数
                            resource.setLoopCount(1);

                            // Sums every frame's delay, e.g. 10 frames of 100 ms give 1000 ms,
                            // which is one full pass because the loop count is 1.
                            int duration = 0;
                            int frameCount = resource.getFrameCount();
                            //计算每一帧的时间总和获取到gif图播放的总时长
                            for (int i = 0; i < frameCount; i++) {
                                duration += (int) getDelayMethod.invoke(gifDecoder, i);
                            }
                            // The callback is posted on the view after that total, counted from
                            // when the resource is ready rather than when drawing starts.
                            imageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (gifListener != null) {
                                        gifListener.gifPlayComplete();
                                    }
                                }
                            }, duration);
                        } catch (NoSuchFieldException e) {
                            // Any reflection failure is only logged, so in that case the listener
                            // is never called.
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide still put the GIF into the ImageView.
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * 下载图片
     * @param context      上下文
     * @param url          播放图片路径
     */
    public void downloadImage(Context context, String url) {
        // An instance method, unlike the rest; it runs on a new thread because get waits until
        // Glide has the file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // asFile yields the cached source file for the url, downloading it first when
                    // it is not yet on disk.
                    FutureTarget<File> mFuture = Glide.with(context)//上下文
                            .asFile()//类型为File
                            .load(url)//加载图片的url
                            .submit();//提交到线程池
                    File file = mFuture.get();//外部线程调用的方法
                    // The file sits in Glide's disk cache; its path is only logged and not
                    // returned to the caller.
                    Log.d("logcat", "下载好的图片文件路径=" + file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 检查上下文是否处于销毁状态
     *
     * @param context 上下文
     * @return boolean 是否处于销毁
     */
    private static boolean checkDestroyed(Context context) {
        // Only an Activity can count as destroyed; any other Context, e.g. an Application, and a
        // null context both give false.
        if (context != null
                && context instanceof Activity
                && (((Activity)context).isFinishing() ||((Activity)context).isDestroyed())) {
            return true;
        } else {
            return false;
        }
    }
}
