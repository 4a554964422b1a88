/*
 * Requests an anchored adaptive banner whose width comes from the caller's `BannerSize`. If the
 * size is missing, or its width or max height is not positive, `BannerSize.BANNER` is used
 * instead. The size actually used is stored under the space id, and the SDK returns the anchored
 * size for the current orientation.
 */
package com.cocos.game.adc.platform.go;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.android.gms.ads.AdSize;

public class GoAnchoredAdaptiveBanner extends GoBannerAd {

    public GoAnchoredAdaptiveBanner(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize bannerSize = mRequest.getBannerSize();
        if (bannerSize == null || bannerSize.getWidth() <= 0 || bannerSize.getMaxHeight() <= 0) {
            bannerSize = BannerSize.BANNER;
        }

        // Records the width that was requested, not the height the SDK later picks.
        AdaptiveBannerSizeHelper.putBannerSize(spaceId, bannerSize);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), bannerSize.getWidth());
    }
}
