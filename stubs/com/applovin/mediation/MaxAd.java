// Stand-in for the AppLovin MAX loaded ad.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    String getCreativeId();

    double getRevenue();

    MaxNativeAd getNativeAd();
}
