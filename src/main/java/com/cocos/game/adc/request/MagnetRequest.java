/*
 * Describes one request for an ad space and its display options, created through Builder, whose
 * fields are copied once into final fields. Only the space id is required. Unset options keep Java
 * defaults: cacheOnly false, extendData and bannerSize null, bannerPosition 0 and openAdTimeout 0.
 * With those defaults a request allows network loading, uses the standard banner size, sits at the
 * bottom because only 1 means top, and has no open-ad timeout.
 */
package com.cocos.game.adc.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告请求：一个广告位的一次加载或展示请求。只能通过 Builder 创建，创建后不可修改。
 */
public class MagnetRequest {

    /**
     * 广告位 id
     */
    private final String spaceId;

    /**
     * 是否只使用缓存中的广告，缓存没有时直接失败，不走网络请求
     */
    private final boolean cacheOnly;

    /**
     * 扩展数据（JSON 字符串），埋点时放入 extend_data
     */
    private final String extendData;

    /**
     * 自适应 banner 的尺寸，为 null 时使用 BannerSize.BANNER
     */
    private final BannerSize bannerSize;

    /**
     * banner / MREC 的位置：1 顶部，其他值为底部
     */
    private final int bannerPosition;

    /**
     * 开屏广告加载超时（毫秒），0 或负数表示不设超时
     */
    private final long openAdTimeout;

    /**
     * Copies every builder field, so changing the builder after build does not alter this request,
     * and one builder can build several equal requests.
     */
    private MagnetRequest(Builder builder) {
        this.spaceId = builder.spaceId;
        this.cacheOnly = builder.cacheOnly;
        this.extendData = builder.extendData;
        this.bannerSize = builder.bannerSize;
        this.bannerPosition = builder.bannerPosition;
        this.openAdTimeout = builder.openAdTimeout;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public boolean isCacheOnly() {
        return cacheOnly;
    }

    @Nullable
    public String getExtendData() {
        return extendData;
    }

    @Nullable
    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public long getOpenAdTimeout() {
        return openAdTimeout;
    }

    public static class Builder {
        private final String spaceId;
        private boolean cacheOnly;
        private String extendData;
        private BannerSize bannerSize;
        private int bannerPosition;
        private long openAdTimeout;

        /**
         * The space id is annotated non-null but not checked here, so a null passes through to
         * getSpaceId.
         */
        public Builder(@NonNull String spaceId) {
            this.spaceId = spaceId;
        }

        /**
         * Each setter returns the builder so calls chain, for example new
         * Builder("id").cacheOnly(true).bannerPosition(1).build() for a cache-only banner at the
         * top.
         */
        public Builder cacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
            return this;
        }

        public Builder extendData(String extendData) {
            this.extendData = extendData;
            return this;
        }

        public Builder bannerSize(BannerSize bannerSize) {
            this.bannerSize = bannerSize;
            return this;
        }

        public Builder bannerPosition(int bannerPosition) {
            this.bannerPosition = bannerPosition;
            return this;
        }

        public Builder openAdTimeout(long openAdTimeout) {
            this.openAdTimeout = openAdTimeout;
            return this;
        }

        public MagnetRequest build() {
            return new MagnetRequest(this);
        }
    }
}
