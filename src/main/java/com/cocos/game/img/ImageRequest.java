package com.cocos.game.img;

/**
 * Parameters of one ImageLoaderUtil.loadRoundImage call. Setters return this so a request is
 * built in one expression. Unset values mean: no placeholder, no circle crop, radius 0 (no
 * rounding), all four corners rounded when a radius is given, no size override, caches used.
 */
public class ImageRequest {
    /** ImageView or Glide Target */
    private Object target;
    /** 图片地址（String/Uri/File 等 Glide 能加载的类型） */
    private Object url;
    /** 占位图：Drawable 或 资源id（Integer） */
    private Object defaultRes;
    private boolean circle = false;
    /** 圆角半径，单位 dp */
    private int radius = 0;
    private boolean leftTop = true;
    private boolean rightTop = true;
    private boolean leftBottom = true;
    private boolean rightBottom = true;
    /** 单位 px，0 表示不指定 */
    private int overrideWidth = 0;
    private int overrideHeight = 0;
    private boolean skipCache = false;

    public Object getTarget() {
        return target;
    }

    public ImageRequest setTarget(Object target) {
        this.target = target;
        return this;
    }

    public Object getUrl() {
        return url;
    }

    public ImageRequest setUrl(Object url) {
        this.url = url;
        return this;
    }

    public Object getDefaultRes() {
        return defaultRes;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getRadius() {
        return radius;
    }

    public ImageRequest setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public boolean isLeftTop() {
        return leftTop;
    }

    public boolean isRightTop() {
        return rightTop;
    }

    public boolean isLeftBottom() {
        return leftBottom;
    }

    public boolean isRightBottom() {
        return rightBottom;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public ImageRequest setOverrideWidth(int overrideWidth) {
        this.overrideWidth = overrideWidth;
        return this;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public ImageRequest setOverrideHeight(int overrideHeight) {
        this.overrideHeight = overrideHeight;
        return this;
    }

    /**
     * Sets width and height to the same value.
     */
    public ImageRequest setOverrideSize(int size) {
        this.overrideWidth = size;
        this.overrideHeight = size;
        return this;
    }

    public boolean isSkipCache() {
        return skipCache;
    }
}
