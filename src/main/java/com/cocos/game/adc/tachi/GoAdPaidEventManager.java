/*
 * Turns per-impression ad revenue from Google Mobile Ads (AdValue) and AppLovin MAX into tracking
 * events. Both entry points skip an ad whose revenue is already tracked, round the amount to seven
 * decimals half-up, and pass it to AdEvlUtils.adImpressionRevenue. The same amount then goes to a
 * lifetime total and then to a per-day total. State lives in PreferencesHelper keys plus a static
 * cache of day timestamps. The day sum, the last reported sum and five tier flags are cleared
 * together when isToday sees a new day. Events go out through the AdcManager track listener and
 * are dropped when it is unset.
 */
package com.cocos.game.adc.tachi;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.AdcManagerHelper;
import com.cocos.game.adc.listeners.OnThunderTrackListener;
import com.cocos.game.adc.platform.go.GoAd;
import com.cocos.game.adc.platform.max.ApplovinMAXAd;
import com.cocos.game.adc.track.AdEvlUtils;
import com.cocos.game.adc.track.EvtData;
import com.google.android.gms.ads.AdValue;
import com.brarinex.base.util.PreferencesHelper;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;

public class GoAdPaidEventManager {

    private static final String TAG = "GoAdPaidEventManager";

    /**
     * Preference keys: the lifetime sum not yet reported, today's sum, the timestamp marking the
     * current day, and the day sum at the last tier event. Sums are stored as decimal strings.
     */
    private static final String AD_REVENUE = "adRevenue";
    private static final String AD_ONEDAY_REVENUE = "ad_oneday_Revenue";
    private static final String ONEDAY_CPA = "oneDayCPA";
    private static final String CURRENT_REPORT_REVENUE = "current_report_revenue";
    private static final String DEFAULT_VALUE = "0";
    /**
     * Scale for every BigDecimal built here, so amounts keep at most seven decimals; e.g.
     * 0.123456789 becomes 0.1234568.
     */
    private static final int MAX_DECIMAL_LENGTH = 7;
    private static final double TOTAL_AD_REVENUE_001 = 0.01;

    /**
     * Per-key cache of the last saved timestamp, created lazily by putEvtIDMap; preferences still
     * answer after a restart.
     */
    private static ConcurrentHashMap<String, Long> evtIDMap;

    /**
     * Checks the cache first, then preferences, and copies a preference hit back into the cache. A
     * key never saved reads as 0L, which is not today, so the first call on a fresh install
     * returns false.
     */
    private static boolean isToday(String evtId) {
        if (null != evtIDMap && evtIDMap.containsKey(evtId) && DateUtils.isToday(evtIDMap.get(evtId))) {
            return true;
        } else {
            long savedTime = PreferencesHelper.getLong(evtId, 0L);
            if (DateUtils.isToday(savedTime)) {
                putEvtIDMap(evtId, savedTime);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Applovin MAX 广告收入统计
     */
    public static void onMaxAdRevenuePaid(ApplovinMAXAd adBase, MaxAd ad) {
        if (ad == null) return;
        onMaxAdRevenuePaid(adBase, ad.getRevenue());
    }

    /**
     * GOOGLE 广告收入统计
     */
    public static void onPaidEventImpl(GoAd ad, @NonNull AdValue adValue) {
        // adImpressionRevenue sets this flag when space, placement and ad are all non-null, so a
        // repeat paid callback for the same ad stops here.
        if (ad.isRevenueTracked()) {
            return;
        }
        try {
            // AdValue gives micros: 1234 becomes 0.001234, which a scale of seven keeps unchanged.
            double revenue = adValue.getValueMicros() / 1000000d;
            BigDecimal adRevenue = new BigDecimal(revenue)
                    .setScale(MAX_DECIMAL_LENGTH, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros();
            AdEvlUtils.adImpressionRevenue(ad.getRawAdSpace(), ad.getAdPlacement(), ad, adRevenue.toPlainString(), adValue.getCurrencyCode(), adValue.getPrecisionType());

            // Any exception here, such as an unparseable stored sum, is swallowed and ends
            // processing of this payment.
            reportTotalAdRevenue(adRevenue.doubleValue());
            reportEventByThresholdCPA(adRevenue.doubleValue());
        } catch (Exception e) {
        }
    }

    private static void putEvtIDMap(String key, long time) {
        if (evtIDMap == null) {
            evtIDMap = new ConcurrentHashMap<>();
        }
        evtIDMap.put(key, time);
    }

    /**
     * Wraps the revenue and threshold strings in an EvtData map sent under the given event name;
     * nothing is sent without a listener.
     */
    private static void reportEvent(String evt, String revenue, String threshold) {
        EvtData evtData = new EvtData();
        evtData.setAdTaichiRevenue(revenue);
        evtData.setAdTaichiThreshold(threshold);

        OnThunderTrackListener trackListener = AdcManager.getInstance().getOnThunderTrackListener();
        if (trackListener != null) {
            trackListener.onTrack(evt, evtData.getEvtDataMap());
        }
    }

    /**
     * 根据 CPA 判断是否需要打点
     */
    public static void reportEventByThresholdCPA(double value) {
        double revenueToday = 0;
        if (isToday(ONEDAY_CPA)) {
            revenueToday = Double.valueOf(PreferencesHelper.getString(AD_ONEDAY_REVENUE, DEFAULT_VALUE));
        } else {
            // New day or first run: stamp now, then clear today's sum, the reported sum and all
            // five tier flags so each tier can fire again. percent 1 to 5 builds keys Top10Percent
            // through Top50Percent.
            saveCurrentTime(ONEDAY_CPA);
            PreferencesHelper.remove(CURRENT_REPORT_REVENUE);
            PreferencesHelper.remove(AD_ONEDAY_REVENUE);
            int percent = 1;
            while (percent <= 5) {
                String percentKey = "MAG_LTV1day_Top$Percent".replace("$", String.valueOf(percent * 10));
                PreferencesHelper.putBoolean(percentKey, false);
                percent++;
            }
        }

        // The sum is stored before the config check, so it keeps growing even while no thresholds
        // are configured.
        revenueToday = revenueToday + value;
        PreferencesHelper.putString(AD_ONEDAY_REVENUE, String.valueOf(revenueToday));

        TaichiThresholdCPA thresholdCPA = AdcManagerHelper.getInstance().getTaichiThresholdCPA();
        if (thresholdCPA == null) return;
        // Index 0 holds the Top50 threshold and index 4 the Top10 one. The loop key 10*(5-i)
        // follows the same order; e.g. i=1 gives Top40Percent.
        double[] adLTVPercents1DayTops = new double[5];
        adLTVPercents1DayTops[0] = toDouble(thresholdCPA.getAdLTVOneDayTop50Percent());
        adLTVPercents1DayTops[1] = toDouble(thresholdCPA.getAdLTVOneDayTop40Percent());
        adLTVPercents1DayTops[2] = toDouble(thresholdCPA.getAdLTVOneDayTop30Percent());
        adLTVPercents1DayTops[3] = toDouble(thresholdCPA.getAdLTVOneDayTop20Percent());
        adLTVPercents1DayTops[4] = toDouble(thresholdCPA.getAdLTVOneDayTop10Percent());

        double reportedRevenue = Double.valueOf(PreferencesHelper.getString(CURRENT_REPORT_REVENUE, DEFAULT_VALUE));
        for (int i = 0; i < 5; i++) {
            String percentKey = "MAG_LTV1day_Top$Percent".replace("$", String.valueOf(10 * (5 - i)));
            // Tiers flagged today are skipped, so each fires at most once per day.
            if (PreferencesHelper.getBoolean(percentKey, false)) continue;

            double threshold = adLTVPercents1DayTops[i];
            // A tier fires only when the day's sum crosses it: the last reported sum is below it
            // and the new sum is at or above it. reportedRevenue is not updated inside the loop, so
            // one payment can fire several tiers. For example, with tiers 0.1 and 0.2, a move from
            // 0.05 to 0.25 fires both. While the reported sum is 0 or more, a threshold of 0 never
            // fires.
            if (reportedRevenue < threshold && revenueToday >= threshold) {
                BigDecimal adRevenue = new BigDecimal(revenueToday).setScale(MAX_DECIMAL_LENGTH, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                BigDecimal taichiThreshold = new BigDecimal(adLTVPercents1DayTops[i]).setScale(MAX_DECIMAL_LENGTH, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
                reportEvent(percentKey, adRevenue.toPlainString(), taichiThreshold.toPlainString());
                PreferencesHelper.putString(CURRENT_REPORT_REVENUE, String.valueOf(revenueToday));
                PreferencesHelper.putBoolean(percentKey, true);
            }
        }
    }

    /**
     * 汇总总广告收入,并确定是否需要打点上报
     */
    private static void reportTotalAdRevenue(double revenue) {
        // Adds to the unreported lifetime remainder. Example: stored 0.004 plus 0.007 gives 0.011,
        // which reaches 0.01, so 0.011 is reported with threshold 0.01. The key is then removed,
        // so the sum restarts at 0 and the excess is not carried over.
        revenue = Double.valueOf(PreferencesHelper.getString(AD_REVENUE, DEFAULT_VALUE)) + revenue;
        if (revenue >= TOTAL_AD_REVENUE_001) {
            BigDecimal adRevenue = new BigDecimal(revenue).setScale(MAX_DECIMAL_LENGTH, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            reportEvent("MAG_TOTAL_REVENUE001", adRevenue.toPlainString(), String.valueOf(TOTAL_AD_REVENUE_001));
            PreferencesHelper.remove(AD_REVENUE);
        } else {
            PreferencesHelper.putString(AD_REVENUE, String.valueOf(revenue));
        }
    }

    /**
     * Writes now to both the cache and preferences under evtId, so isToday sees it in this process
     * and after a restart.
     */
    private static void saveCurrentTime(String evtId) {
        try {
            long currentTime = System.currentTimeMillis();
            putEvtIDMap(evtId, currentTime);
            PreferencesHelper.putLong(evtId, currentTime);
        } catch (Exception e) {
        }
    }

    /**
     * Null, empty or malformed text yields 0 instead of throwing.
     */
    private static double toDouble(String value) {
        double result = 0;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
        }
        return result;
    }

    public static void onMaxAdRevenuePaid(ApplovinMAXAd adBase, double revenue) {
        if (adBase.isRevenueTracked()) {
            return;
        }
        try {
            BigDecimal adRevenue = BigDecimal.valueOf(revenue)
                    .setScale(MAX_DECIMAL_LENGTH, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros();

            // A null currency and precision -1 make adImpressionRevenue set neither field for MAX
            // revenue.
            AdEvlUtils.adImpressionRevenue(
                    adBase.getRawAdSpace(),
                    adBase.getAdPlacement(),
                    adBase,
                    adRevenue.toPlainString(),
                    null,
                    -1
            );

            reportTotalAdRevenue(adRevenue.doubleValue());
            reportEventByThresholdCPA(adRevenue.doubleValue());
        } catch (Exception e) {
        }
    }
}
