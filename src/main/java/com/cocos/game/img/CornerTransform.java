/*
 * Draws the source bitmap through a clamped BitmapShader into a pooled bitmap of the same size,
 * first as one rounded rectangle, then paints a radius-sized square of the same shader over each
 * corner that stays square. The output keeps the source size; outWidth and outHeight are not read.
 * The corner flags pack into a 4-bit mask that, with the radius, feeds the disk cache key, equals
 * and hashCode. Those read the current fields, so setNeedCorner belongs before the transform is
 * handed to Glide.
 */
package com.cocos.game.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds only the chosen corners of a bitmap; the others stay square. ImageLoaderUtil runs it
 * after CenterCrop, so the bitmap already has the target size.
 */
public class CornerTransform extends BitmapTransformation {
    /**
     * Hashed into the cache key and hashCode so these keys differ from those of other
     * transformations.
     */
    private static final String ID = "com.cocos.game.img.CornerTransform";

    /** 圆角半径，单位 px */
    private final float radius;
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;

    public CornerTransform(Context context, int radius) {
        // With radius 0, drawRoundRect draws a plain rectangle and the corner squares are empty.
        this.radius = radius;
    }

    /**
     * true rounds that corner, false keeps it square.
     */
    public void setNeedCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.leftBottom = leftBottom;
        this.rightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // getConfig returns null for a config with no public constant, so ARGB_8888 is used and
        // the pool always gets a valid config.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // The corner areas left outside the rounded rectangle must read as transparent, not
        // opaque.
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Source and result have the same size, so every draw samples source pixels at the same
        // coordinates and a corner square repeats exactly what the source has there.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // 先整体画圆角，再把不需要圆角的角用直角矩形补齐
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        if (!leftTop) {
            // Example: 200x100 with radius 16 and leftTop false fills rect (0,0)-(16,16) with
            // source pixels, covering the cut arc.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!rightTop) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (!leftBottom) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (!rightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        // Detaches the canvas so it keeps no reference to the bitmap handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    /**
     * Radius and corner flags change the output, so they are part of the cache key.
     */
    private int cornerFlags() {
        // Example: only leftTop and rightBottom rounded gives 1 | 8 = 9.
        return (leftTop ? 1 : 0) | (rightTop ? 2 : 0) | (leftBottom ? 4 : 0) | (rightBottom ? 8 : 0);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes: four for the float radius, four for the corner mask.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).putInt(cornerFlags()).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return radius == other.radius && cornerFlags() == other.cornerFlags();
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius) * 17 + cornerFlags();
    }
}
