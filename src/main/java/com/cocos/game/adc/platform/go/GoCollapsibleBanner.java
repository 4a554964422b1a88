/*
 * Collapsible banner. It uses the same anchored adaptive sizing as `GoAnchoredAdaptiveBanner`, but
 * adds a "collapsible" network extra to the request. The extra is "top" or "bottom", chosen from
 * the request's banner position.
 */
package com.cocos.game.adc.platform.go;

import android.os.Bundle;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.BannerSize;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.util.AdaptiveBannerSizeHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class GoCollapsibleBanner extends GoInlineAdaptiveBanner {


    public GoCollapsibleBanner(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }


    @Override
    public AdRequest getAdRequest() {
        Bundle extras = new Bundle();
        // 1 表示横幅在顶部
        if (mRequest.getBannerPosition() == 1) {
            extras.putString("collapsible", "top");
        } else {
            extras.putString("collapsible", "bottom");
        }
        // The extras are keyed to `AdMobAdapter`, so only that adapter receives the "collapsible"
        // setting.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        return adRequest;
    }

    /**
     * Overrides the inherited inline sizing with the current-orientation anchored size, so
     * `GoInlineAdaptiveBanner.getAdSize` is never used by this class.
     */
    @Override
    public AdSize getAdSize(String spaceId) {
        BannerSize bannerSize = mRequest.getBannerSize();
        if (bannerSize == null || bannerSize.getWidth() <= 0 || bannerSize.getMaxHeight() <= 0) {
            bannerSize = BannerSize.BANNER;
        }

        AdaptiveBannerSizeHelper.putBannerSize(spaceId, bannerSize);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), bannerSize.getWidth());
    }
}
