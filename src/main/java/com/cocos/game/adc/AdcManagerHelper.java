/*
 * Holds the current mediation configuration for the ad layer and runs the steps that follow SDK
 * initialization. A single lazily created instance owns mediationConfig. That config starts empty
 * and is wholly replaced whenever updateMagnetConfig parses a new JSON string. getAdSpaceById,
 * getAdSpaceInfo, getTaichiThresholdCPA and isDestroyOnPause all read from whichever config is
 * current at the time of the call. initTestSpace builds a sample configuration as JSON, fills each
 * ad source through the two generate methods, and installs it through updateMagnetConfig.
 * doAfterInitSDK refreshes the advertising ID, reports a change to the analytics SDK, updates its
 * super properties, hands preloading of all spaces to the UI thread and notifies the listener.
 */
package com.cocos.game.adc;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.cocos.game.AppActivity;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.bean.MediationConfig;
import com.cocos.game.adc.listeners.OnInitializationListener;
import com.cocos.game.adc.tachi.TaichiThresholdCPA;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AdPreLoadUtils;
import com.cocos.game.adc.util.AdvertisingIdClientUtil;
import com.brarinex.base.MagCoreConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdcManagerHelper {
    /**
     * Starts as an empty config, so reads made before any JSON arrives have an object to work on.
     * updateMagnetConfig swaps the whole object rather than merging into it, so values from an
     * earlier config do not survive an update.
     */
    @NonNull
    private MediationConfig mediationConfig = new MediationConfig();


    /**
     * 生成Applovin广告源的配置
     *
     * @param format 广告位的格式类型（format）
     */
    private void generateApplovinMAXAdSource(JSONObject adSource, int format) throws JSONException {
        AdCommonUtil.getMetaData(AppThread.getMainContext(), "com.google.android.gms.ads.APPLICATION_ID");
        adSource.put("adSource", "AL-MAX");

        // format takes the space format codes 1 to 5. Any other value leaves placementId
        // unset while adSource is still written.
        switch (format) {
            case AdSpace.AD_FORMAT_NATIVE:
                adSource.put("placementId", "YOUR_MAX_NATIVE_AD_UNIT_ID");
                break;
            case AdSpace.AD_FORMAT_INTERSTITIAL:
                adSource.put("placementId", "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID");
                break;
            case AdSpace.AD_FORMAT_REWARD:
                adSource.put("placementId", "YOUR_MAX_REWARDED_AD_UNIT_ID");
                break;
            case AdSpace.AD_FORMAT_BANNER:
                adSource.put("placementId", "YOUR_MAX_BANNER_AD_UNIT_ID");
                break;
            case AdSpace.AD_FORMAT_OPEN:
                adSource.put("placementId", "YOUR_MAX_APP_OPEN_AD_UNIT_ID");
                break;
        }
    }

    /**
     * 生成Google广告源的配置
     *
     * @param format 广告位的格式类型（format）
     */
    private void generateGoSampleAdSource(JSONObject adSource, int format, boolean goSample, int fallback) throws JSONException {
        // The manifest application ID read here decides which branch fills the placement. fallback
        // is written first, so it is present on every path, even when the format matches no case.
        String appId = AdCommonUtil.getMetaData(AppThread.getMainContext(), "com.google.android.gms.ads.APPLICATION_ID");
        adSource.put("fallback", fallback);
        // 使用AdMob测试应用ID时，填入AdMob测试广告位
        if ("ca-app-pub-3940256099942544~3347511713".equals(appId)) {
            adSource.put("adSource", "GM");
            // Only the listed formats get a placementId. Any other format leaves adSource holding
            // just adSource and fallback.
            switch (format) {
                case AdSpace.AD_FORMAT_NATIVE:
                    adSource.put("placementId", "ca-app-pub-3940256099942544/2247696110");
                    break;
                case AdSpace.AD_FORMAT_INTERSTITIAL:
                    adSource.put("placementId", "ca-app-pub-3940256099942544/1033173712");
                    break;
                case AdSpace.AD_FORMAT_REWARD:
                    adSource.put("placementId", "ca-app-pub-3940256099942544/5224354917");
                    break;
                case AdSpace.AD_FORMAT_BANNER:
                    // optInt falls back to 1 when bannerSize is absent, so bannerSize must already
                    // be on adSource before this call to select the other unit; initTestSpace puts
                    // it on the line before the call. Example: bannerSize 4 selects the first ID,
                    // while bannerSize 1 or a missing key selects the second.
                    if (adSource.optInt("bannerSize", 1) == 4) {
                        adSource.put("placementId", "ca-app-pub-3940256099942544/8388050270");
                    } else {
                        adSource.put("placementId", "ca-app-pub-3940256099942544/6300978111");
                    }
                    break;
                case AdSpace.AD_FORMAT_OPEN:
                    adSource.put("placementId", "ca-app-pub-3940256099942544/3419835294");
                    break;
                case AdSpace.AD_FORMAT_REWARD_INTERSTITIAL:
                    adSource.put("placementId", "ca-app-pub-3940256099942544/5354046379");
                    break;
            }
        } else {
            // goSample picks the network tag GM or GO. For interstitial and reward it also picks a
            // different placement string; the other formats write the same placement under either
            // tag. Example: goSample false with the reward format writes GO and the rewarded GO
            // unit.
            adSource.put("adSource", goSample ? "GM" : "GO");
            switch (format) {
                case AdSpace.AD_FORMAT_NATIVE:
                    adSource.put("placementId", "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
                    break;
                case AdSpace.AD_FORMAT_INTERSTITIAL:
                    adSource.put("placementId", goSample ? "YOUR_ADMOB_INTERSTITIAL_GM_AD_UNIT_ID" : "YOUR_ADMOB_INTERSTITIAL_GO_AD_UNIT_ID");
                    break;
                case AdSpace.AD_FORMAT_REWARD:
                    adSource.put("placementId", goSample ? "YOUR_ADMOB_REWARDED_GM_AD_UNIT_ID" : "YOUR_ADMOB_REWARDED_GO_AD_UNIT_ID");
                    break;
                case AdSpace.AD_FORMAT_BANNER:
                    adSource.put("placementId", "YOUR_ADMOB_BANNER_AD_UNIT_ID");
                    break;
                case AdSpace.AD_FORMAT_OPEN:
                    adSource.put("placementId", "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID");
                    break;
                case AdSpace.AD_FORMAT_REWARD_INTERSTITIAL:
                    adSource.put("placementId", "YOUR_ADMOB_AD_UNIT_ID_10");
                    break;
            }
        }
    }
    /**
     * Returns the one shared instance. The holder class is loaded only on the first call, so
     * creation is lazy, and JVM class initialization makes it happen exactly once even under
     * concurrent calls.
     */
    public static AdcManagerHelper getInstance() {
        return InstanceHolder.instance;
    }

    private static abstract class InstanceHolder {
        private static final AdcManagerHelper instance = new AdcManagerHelper();
    }

    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private AdcManagerHelper() {
    }

    private void autoPreloadAdsAfterInitSDK() {
        // Wraps the preload in a Runnable handed to AdCommonUtil.runOnUIThread instead of running
        // it on the caller's thread. The flag true is passed unchanged to preloadAllSPaceAds.
        AdCommonUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // 初始化之后，根据配置自动进行广告预加载
                AdPreLoadUtils.preloadAllSPaceAds(true);
            }
        });
    }

    /**
     * Sends the got_gaid event only when the analytics SDK exists and the stored GAID differs from
     * oldGAID, which is the value captured before the refresh. dt is the elapsed milliseconds
     * since startTime; for example, startTime 1000 and a current time of 1250 give dt 250. The
     * super properties are updated whether or not the event is sent.
     */
    private void trackUpdatedGAID(long startTime, String oldGAID) {
        String curGaid = AdvertisingIdClientUtil.getCurGaid();
        if (AppActivity.sThinkingAnalyticsSDK != null && !TextUtils.equals(oldGAID, MagCoreConfig.gaid)) {
            JSONObject properties = new JSONObject();
            // A failed put is swallowed, so the event is still sent with whichever properties were
            // added before the failure.
            try {
                properties.put("dt", System.currentTimeMillis() - startTime);//耗时
                properties.put("lat", AdvertisingIdClientUtil.getIsLimitAdTracking());
                properties.put("cur_gaid", curGaid);
            } catch (Exception e) {
            }
            AppActivity.sThinkingAnalyticsSDK.track("got_gaid", properties);
        }

        // prepare for SuperProperties change
        updateThinkingSDK();
    }

    private void updateThinkingSDK() {
        ThinkingAnalyticsSDK tdAnalytics = AppActivity. sThinkingAnalyticsSDK;
        if (null != tdAnalytics) {
            try {
                // Starts from the existing super properties and adds lat to them, so other super
                // properties already set are kept. A null result starts from an empty object
                // instead. Any exception skips the write-back and leaves the super properties
                // unchanged.
                JSONObject superProperties = tdAnalytics.getSuperProperties();
                if (superProperties == null) {
                    superProperties = new JSONObject();
                }
                superProperties.put("lat", AdvertisingIdClientUtil.getIsLimitAdTracking());
                // prepare for SuperProperties change
                AppActivity.sThinkingAnalyticsSDK.setSuperProperties(superProperties);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Both branches refresh the GAID, track it, start preloading and report success as true with a
     * null second argument; only their order differs. startTime is taken before either branch, so
     * when a GAID is already stored, dt in got_gaid also counts the time spent scheduling the
     * preload and running the listener.
     */
    void doAfterInitSDK(@Nullable OnInitializationListener initializationListener) {
        long startTime = System.currentTimeMillis();
        // 刷新GAID
        String oldGAID = MagCoreConfig.gaid;
        // With no stored GAID, the refresh and tracking run before preloading is scheduled and
        // before the listener hears success.
        if (TextUtils.isEmpty(oldGAID)) {
            AdvertisingIdClientUtil.refreshGoogleAdvertisingId(AppThread.getMainContext());
            trackUpdatedGAID(startTime, oldGAID);

            autoPreloadAdsAfterInitSDK();
            if (initializationListener != null) {
                initializationListener.onInitialized(true, null);
            }
        } else {
            // With a stored GAID, preloading and the listener come first, and the refresh and
            // tracking follow.
            autoPreloadAdsAfterInitSDK();
            if (initializationListener != null) {
                initializationListener.onInitialized(true, null);
            }

            AdvertisingIdClientUtil.refreshGoogleAdvertisingId(AppThread.getMainContext());
            trackUpdatedGAID(startTime, oldGAID);
        }
    }

    /**
     * Returns null when the config has no space map or when the map has no entry for spaceId.
     */
    public AdSpace getAdSpaceById(String spaceId) {
        Map<String, AdSpace> adSpaceMap = getAdSpaceInfo();
        return adSpaceMap != null ? adSpaceMap.get(spaceId) : null;
    }

    public Map<String, AdSpace> getAdSpaceInfo() {
        return mediationConfig.getAdSpaceMap();
    }


    public TaichiThresholdCPA getTaichiThresholdCPA() {
        return mediationConfig.getTaichiThresholdCPA();
    }

    /**
     * Builds a full sample configuration with interstitial, reward, open, banner and one native
     * space, plus CPA thresholds, and installs it, replacing any config loaded earlier. If any
     * JSON step throws, the exception is swallowed and the existing config stays, because the
     * update is the last step in the try block.
     */
    void initTestSpace(){
        // 测试广告位配置
        JSONObject config = new JSONObject();
        JSONObject app = new JSONObject();
        try {
            app.put("appName", "MagnetAdSDKSample");
            app.put("hbSwitch", 1);
            config.put("app", app);
            config.put("h5RenderAdUrl", "https://test.example/Ad/");
            // create spaces
            JSONArray spaces = new JSONArray();
            {
                // interstitial
                JSONObject space = new JSONObject();
                space.put("spaceName", "interstitial");
                space.put("spaceId", "spaceId_interstitial");
                space.put("groupId", "groupId_interstitial");
                space.put("format", AdSpace.AD_FORMAT_INTERSTITIAL);
                space.put("templateId", "templateId_interstitial");
                space.put("requestMode", 2);
                space.put("fanoutWaitTime", 10000);
                space.put("cacheSwitch", 1);
                JSONArray adSources = new JSONArray();
                {
                    JSONObject adSource = new JSONObject();
                    // This call comes before the waterfall, cache and priority keys are added, so
                    // those keys are added to whatever the generator wrote.
                    generateGoSampleAdSource(adSource, AdSpace.AD_FORMAT_INTERSTITIAL, true, 0);
                    // The interstitial source waits 16000, where every other source built here
                    // uses 10000.
                    adSource.put("waterfallWaitTime", 16000);
                    adSource.put("cacheTime", 3000000);

                    adSource.put("priority", 0);
                    adSources.put(adSource);
                }
                space.put("adSources", adSources);
                spaces.put(space);
            }
            {
                // reward
                JSONObject space = new JSONObject();
                space.put("spaceName", "reward");
                space.put("spaceId", "spaceId_reward");
                space.put("groupId", "groupId_reward");
                space.put("format", AdSpace.AD_FORMAT_REWARD);
                space.put("templateId", "templateId_reward");
                space.put("requestMode", 2);
                space.put("fanoutWaitTime", 10000);
                space.put("cacheSwitch", 1);
                JSONArray adSources = new JSONArray();
                {
                    JSONObject adSource = new JSONObject();
                    generateGoSampleAdSource(adSource, AdSpace.AD_FORMAT_REWARD, true, 0);
                    adSource.put("waterfallWaitTime", 10000);
                    adSource.put("cacheTime", 3000000);

                    adSource.put("priority", 0);
                    adSources.put(adSource);
                }
                space.put("adSources", adSources);
                spaces.put(space);
            }
            {
                // open
                JSONObject space = new JSONObject();
                space.put("spaceName", "open");
                space.put("spaceId", "spaceId_open");
                space.put("groupId", "groupId_open");
                space.put("format", AdSpace.AD_FORMAT_OPEN);
                space.put("templateId", "templateId_open");
                space.put("requestMode", 1);
                space.put("fanoutWaitTime", 10000);
                space.put("cacheSwitch", 1);

                // Unlike the other spaces, the open space takes its single source from the MAX
                // generator rather than the Google one.
                JSONObject adSource = new JSONObject();
                // Matches this space's open format, which selects the app open unit.
                generateApplovinMAXAdSource(adSource, AdSpace.AD_FORMAT_OPEN);
                adSource.put("waterfallWaitTime", 10000);
                adSource.put("cacheTime", 3000000);

                adSource.put("priority", 0);
                JSONArray adSources = new JSONArray();
                adSources.put(adSource);
                space.put("adSources", adSources);
                spaces.put(space);
            }
            {
                // banner
                JSONObject space = new JSONObject();
                space.put("spaceName", "banner");
                space.put("spaceId", "spaceId_banner");
                space.put("groupId", "groupId_banner");
                space.put("format", AdSpace.AD_FORMAT_BANNER);
                space.put("templateId", "templateId_banner");
                space.put("requestMode", 2);
                space.put("fanoutWaitTime", 10000);
                space.put("cacheSwitch", 1);
                JSONArray adSources = new JSONArray();
                // Each entry in this array becomes one ad source for the banner space. With the
                // single value 1, the loop yields one 320 by 50 source that gets the second Google
                // banner placement.
                int[]bannerSizes = new int[] {
                        1,
                };

                for (int i = 0; i < bannerSizes.length; i++) {
                    JSONObject adSource = new JSONObject();
                    adSource.put("waterfallWaitTime", 10000);
                    adSource.put("cacheTime", 3000000);

                    adSource.put("priority", 0);
                    adSource.put("adWidth", 320);
                    adSource.put("adHeight", 50);
                    // bannerSize must be put before generateGoSampleAdSource, because that method
                    // reads it to choose the banner placement.
                    adSource.put("bannerSize", bannerSizes[i]);
                    generateGoSampleAdSource(adSource, AdSpace.AD_FORMAT_BANNER, true, 0);

                    adSources.put(adSource);
                }
                space.put("adSources", adSources);
                spaces.put(space);
            }
            // native

            String[] nativeSpaceNames = new String[] {"custom"};
            // Each name yields one native space. For custom, the values are spaceName
            // nativecustom, spaceId spaceId_custom, groupId groupId_custom and size custom.
            for(String nativeSpaceName : nativeSpaceNames){
                JSONObject space = new JSONObject();
                space.put("spaceName", "native" + nativeSpaceName);
                space.put("spaceId", "spaceId_" + nativeSpaceName);
                space.put("groupId", "groupId_" + nativeSpaceName);
                space.put("format", AdSpace.AD_FORMAT_NATIVE);
                space.put("templateId", "templateId_" + nativeSpaceName);
                space.put("requestMode", 1);
                space.put("fanoutWaitTime", 10000);
                space.put("cacheSwitch", 1);
                space.put("size", nativeSpaceName);
                JSONObject adSource = new JSONObject();
                generateGoSampleAdSource(adSource, AdSpace.AD_FORMAT_NATIVE, true, 0);
                adSource.put("waterfallWaitTime", 10000);
                adSource.put("cacheTime", 3000000);
                adSource.put("priority", 0);
                JSONArray adSources = new JSONArray();
                adSources.put(adSource);
                space.put("adSources", adSources);
                spaces.put(space);
            }

            config.put("spaces", spaces);

            // set adLTV Threshold for taichi api
            JSONObject taichiThresholdCPA = new JSONObject();
            // The thresholds go in as strings, not numbers, so MediationConfig.fromJson receives
            // them in that form.
            taichiThresholdCPA.put("adLTVOneDayTop50Percent", "0.01");
            taichiThresholdCPA.put("adLTVOneDayTop40Percent", "0.02");
            taichiThresholdCPA.put("adLTVOneDayTop30Percent", "0.03");
            taichiThresholdCPA.put("adLTVOneDayTop20Percent", "0.04");
            taichiThresholdCPA.put("adLTVOneDayTop10Percent", "0.1");
            config.put("taichiThresholdCPA", taichiThresholdCPA);

            // Serialises the built object and parses it back, so the test config goes through the
            // same path as any config string.
            updateMagnetConfig(config.toString());
        } catch (JSONException je) {

        }
    }

    public boolean isDestroyOnPause(){
        return mediationConfig.getApp().getDestroyOnPause();
    }

    public void updateMagnetConfig(String magnetConfig) {
        // A null or empty string leaves the current config in place. Any other string replaces it
        // entirely with the parsed result.
        if (TextUtils.isEmpty(magnetConfig)) {
            return;
        }
        mediationConfig = MediationConfig.fromJson(magnetConfig);
    }

}
