package com.cocos.game.adc.platform.max;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the MAX ad instances per placement and whether another ad may be loaded for it.
 */
public class MAXAdLoadHelper {

  // Whether the next ad may be requested, per placement
  private static final Map<String, Boolean> shouldLoadNextMap = new HashMap<>();
  // Created MAX ad instances (MaxRewardedAd, MaxInterstitialAd, MaxAppOpenAd), per placement
  private static final Map<String, Object> maxAdMap = new ConcurrentHashMap<>();

  /**
   * True when loading the next ad has been explicitly disabled for this placement.
   */
  public static boolean cantLoadNextAd(String placement) {
    // A placement never passed to setShouldLoadNext has no entry and counts as loadable. Only an
    // explicit false blocks it.
    Boolean shouldLoad = shouldLoadNextMap.get(placement);
    return null != shouldLoad && !shouldLoad;
  }

  public static Object getMAXAd(String placement) {
    return maxAdMap.get(placement);
  }

  public static void putMAXAd(String placement, Object ad) {
    // A null ad is ignored, so it never clears an instance already stored for the placement.
    if (null != ad) {
      maxAdMap.put(placement,ad);
    }
  }

  /**
   * Removes the ad of this placement and destroys it.
   */
  public static void removeMAXAd(String placement) {
    // The entry is removed before destroy, so lookups stop returning it. An absent entry or an
    // unknown type is only dropped, never destroyed.
    Object ad = maxAdMap.remove(placement);
    if (ad instanceof MaxRewardedAd) {
      ((MaxRewardedAd) ad).destroy();
    } else if (ad instanceof MaxInterstitialAd) {
      ((MaxInterstitialAd) ad).destroy();
    } else if (ad instanceof MaxAppOpenAd) {
      ((MaxAppOpenAd) ad).destroy();
    }
  }

  /**
   * Sets whether the next ad may be requested for this placement.
   */
  public static void setShouldLoadNext(String placement, boolean loadNext) {
    shouldLoadNextMap.put(placement, loadNext);
  }

}
