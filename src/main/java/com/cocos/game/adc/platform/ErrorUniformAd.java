/*
 * A UniformAd that never loads anything. load reports the invalid-ad-bean error through
 * notifyAdError at once. Every other override does nothing or returns null or false.
 */
package com.cocos.game.adc.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdcError;
import com.cocos.game.adc.request.MagnetRequest;

public class ErrorUniformAd extends UniformAd {


    /**
     * @param adSpace   广告位信息
     * @param placement 广告接口信息
     * @param request   广告请求者
     */
    public ErrorUniformAd(AdSpace adSpace, AdPlacement placement, MagnetRequest request) {
        super(adSpace, placement, request);
    }

    /**
     * Overrides load without calling super, so the error is reported on the calling thread before
     * anything else runs.
     */
    @Override
    public void load(Activity activity) {
        notifyAdError(AdcError.ERROR_CODE_INVALID_AD_BEAN,
                AdcError.ERROR_MSG_INVALID_AD_BEAN,
                false);
    }

    @Override
    protected void startLoad(@Nullable Activity activity) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {

    }

    @Override
    public Drawable getNativeAdIcon() {
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        return null;
    }

    /**
     * @return 广告商
     */
    @Override
    public String getEVLAdSource() {
        return null;
    }

    /**
     * @return 广告格式
     */
    @Override
    public String getEVLAdFormat() {
        return null;
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getTrackId() {
        return null;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
