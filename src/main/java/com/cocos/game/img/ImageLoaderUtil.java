/*
 * Loads an image through Glide as a bitmap, configured from an ImageRequest: decode format,
 * placeholder and error image, circle or rounded-corner crop, size override and caching. The
 * result goes into an ImageView or a Glide Target. isDestroyed guards each load, because Glide
 * refuses to start a load for a destroyed activity.
 */
package com.cocos.game.img;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.cocos.game.adc.util.AdCommonUtil;

public class ImageLoaderUtil {
    /**
     * Unwraps ContextWrapper layers until it meets an Activity and reports whether that activity
     * is finishing or destroyed. A null context counts as destroyed. An application context or any
     * other non-activity chain returns false.
     */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }

        if (context instanceof ContextWrapper) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    //可能是 MutableContextWrapper包裹的Activity
                    return activity.isFinishing() || activity.isDestroyed();
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return false;
        }
        return false;
    }

    public static void loadRoundImage(Context context, ImageRequest imageRequest) {
        if (imageRequest == null) {
            return;
        }

        if (isDestroyed(context)) {
            return;
        }
        // The URL stays an Object, so resource ids, files or URIs also pass through to load; only
        // strings get the format check below.
        Object url = imageRequest.getUrl();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                .asBitmap()
                .load(url);

        //如果传递的是路径
        if (url instanceof String) {
            String urlString = (String) url;
            // Only exact lower- or upper-case JPEG suffixes match: "a.JPG" decodes as RGB_565,
            // while "a.Jpg" or "a.jpg?x=1" keeps the default format.
            if (urlString.endsWith(".jpg")
                    || urlString.endsWith(".jpeg")
                    || urlString.endsWith(".JPG")
                    || urlString.endsWith(".JPEG")
            ) {
                //ARGB_8888每像素需要4个字节， RGB_565则只需要2个字节。
                //对于不透明图片（图片格式为jpeg），使用RGB_565模式显示。
                requestBuilder = requestBuilder.format(DecodeFormat.PREFER_RGB_565);
            }
        }

        //设置默认图片
        Object defaultRes = imageRequest.getDefaultRes();
        // The same image serves as placeholder and as error image. A resource id of 0 is skipped,
        // since 0 is never a valid resource.
        if (defaultRes instanceof Drawable) {
            Drawable defaultDrawable = (Drawable) defaultRes;
            requestBuilder = requestBuilder.placeholder(defaultDrawable);
            requestBuilder = requestBuilder.error(defaultDrawable);
        } else if (defaultRes instanceof Integer) {
            int defaultResId = (Integer) defaultRes;
            if (defaultResId != 0) {
                requestBuilder = requestBuilder.placeholder(defaultResId);
                requestBuilder = requestBuilder.error(defaultResId);
            }
        }

        // Circle crop takes precedence; the radius applies only when isCircle is false.
        if (imageRequest.isCircle()) { // 圆形
            requestBuilder = requestBuilder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
        } else if (imageRequest.getRadius() > 0) {//圆角
            // The radius is given in dp, for example the 7 used by the notification covers.
            int radius = AdCommonUtil.dip2px(context, imageRequest.getRadius());
            if (imageRequest.isLeftTop() && imageRequest.isRightTop() && imageRequest.isLeftBottom() && imageRequest.isRightBottom()) {
                RoundedCorners roundedCorners = new RoundedCorners(radius);
                // CenterCrop runs first, so the corners are cut on the already cropped, final-size
                // bitmap.
                requestBuilder = requestBuilder.apply((new com.bumptech.glide.request.RequestOptions()).transform(new CenterCrop(), roundedCorners));
            } else {
                // A partial set of corners goes through CornerTransform, with the flags in
                // left-top, right-top, left-bottom, right-bottom order.
                CornerTransform cornerTransform = new CornerTransform(context, radius);
                cornerTransform.setNeedCorner(imageRequest.isLeftTop(), imageRequest.isRightTop(), imageRequest.isLeftBottom(), imageRequest.isRightBottom());
                requestBuilder = requestBuilder.apply((new com.bumptech.glide.request.RequestOptions()).transform(new CenterCrop(), cornerTransform));
            }
        }

        // Both values are passed once either one is positive.
        if (imageRequest.getOverrideWidth() > 0 || imageRequest.getOverrideHeight() > 0) {
            requestBuilder = requestBuilder.override(imageRequest.getOverrideWidth(), imageRequest.getOverrideHeight());
        }

        // Skipping the cache bypasses both disk and memory; otherwise source and transformed
        // results are cached on disk and kept in memory.
        if (imageRequest.isSkipCache()) {
            //跳过缓存
            requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        } else {
            requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
        }


        Object target = imageRequest.getTarget();
        // A target of any other type leaves the request built but never started, so nothing loads.
        if (target instanceof ImageView) {
            requestBuilder.into((ImageView) target);
        } else if (target instanceof Target) {
            requestBuilder.into((Target) target);
        }
    }


}
