/*
 * Immutable pair of banner width and maximum height. Values are not checked, so zero or negative
 * sizes pass through unchanged.
 */
package com.cocos.game.adc.request;

/**
 * 自适应 banner 的尺寸（dp）：宽度和最大高度。
 */
public class BannerSize {

    /**
     * 标准 banner 320x50，请求没有指定尺寸时使用
     */
    public static final BannerSize BANNER = new BannerSize(320, 50);

    private final int width;
    private final int maxHeight;

    public BannerSize(int width, int maxHeight) {
        this.width = width;
        this.maxHeight = maxHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
