/*
 * Splash-screen variant of the Go banner that only changes how the ad size is picked. It falls
 * back to BannerSize.BANNER when the request's size is missing or has a non-positive width or max
 * height, and records the chosen size for the space id.
 */
package com.cocos.game.adc.platform.go;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.android.gms.ads.AdSize;

public class GoSplashBanner extends GoBannerAd {

    public GoSplashBanner(AdSpace rawAdSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(rawAdSpace, adPlacement, request);
    }

    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize bannerSize = mRequest.getBannerSize();
        if (bannerSize == null || bannerSize.getWidth() <= 0 || bannerSize.getMaxHeight() <= 0) {
            bannerSize = BannerSize.BANNER;
        }
        AdaptiveBannerSizeHelper.putBannerSize(spaceId, bannerSize);
        // Only the width is passed in; the SDK chooses the anchored adaptive height for the
        // current orientation.
        AdSize adaptiveSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), bannerSize.getWidth());
        return adaptiveSize;
    }

}
