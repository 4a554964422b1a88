/*
 * Static helpers that keep per-install state in the shared preferences held by GameApplication,
 * and use that state to decide ad and analytics behaviour. Revenue totals, first-active dates,
 * counters, no-fill timestamps and the installer name are read and written under fixed keys,
 * mostly with apply, which writes asynchronously. Attribution from Adjust is requested once and
 * cached in a static field, and methods that depend on it fall back while it is still null.
 * isGoHighValueAdCache combines the remote ad config from AdsManager, the attribution network and
 * campaign, the first-active date and the no-fill timestamp into one decision. Events go to Adjust
 * by token and to Firebase merged with analytics super properties.
 */
package com.cocos.game.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionReadListener;
import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.GameApplication;
import com.cocos.game.adc.AppThread;
import com.cocos.service.SDKWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    public static String AdRevenueThreshold = "AdRevenueThreshold";

    private static int registraionVersionCode = -1;

    /**
     * Last values parsed by updateAdRevenue. They are overwritten one at a time, so a partial
     * parse can leave a new revenue next to an older space id.
     */
    public static double ad_source_revenue = 0.0f;
    public static String ad_source_space_id = "";

    /**
     * Adds adRevenue to a running total stored as a decimal string under "AdRevenue", starting
     * from 0.0 when absent. For example, stored "0.5" plus 0.25 stores "0.75". A stored value that
     * is not a number makes parseDouble throw to the caller.
     */
    public static void setAdRevenue(double adRevenue){
        //old adRevenue
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        double oldAdRevenue = Double.parseDouble(preferences.getString("AdRevenue", "0.0"));
        double newAdRevenueD = oldAdRevenue + adRevenue;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("AdRevenue", Double.toString(newAdRevenueD));
        editor.apply();

    }

    /**
     * Reads the same total that setAdRevenue keeps; gives 0.0 before anything was added.
     */
    public static double getAdRevenue(){
        //old adRevenue
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        return Double.parseDouble(preferences.getString("AdRevenue", "0.0"));
    }

    /**
     * Event names paired with Adjust event tokens for 24-hour and 7-day tiers; the taichi names
     * below have no token here.
     */
    public static String adrev_P30_24h = "adrev_P30_24h";
    public static String adrev_P30_24h_token = "2q1drb";
    public static String adrev_P40_24h = "adrev_P40_24h";
    public static String adrev_P40_24h_token = "u27hoj";
    public static String adrev_P50_24h = "adrev_P50_24h";
    public static String adrev_P50_24h_token = "7ntemj";

    public static String adrev_P30_7d = "adrev_P30_7d";
    public static String adrev_P30_7d_token = "2xp8x9";
    public static String adrev_P40_7d = "adrev_P40_7d";
    public static String adrev_P40_7d_token = "8gxdju";
    public static String adrev_P50_7d = "adrev_P50_7d";
    public static String adrev_P50_7d_token = "xio5zu";

    public static String taichi_P30_24h = "taichi_P30_24h";
    public static String taichi_P40_24h = "taichi_P40_24h";
    public static String taichi_P50_24h = "taichi_P50_24h";

    public static String taichi_P30_7d = "taichi_P30_7d";
    public static String taichi_P40_7d = "taichi_P40_7d";
    public static String taichi_P50_7d = "taichi_P50_7d";

    /**
     * Set by the Adjust listener when attribution arrives; null until then.
     */
    private static AdjustAttribution cachedAttribution;
    /**
     * Allows only one attribution request per process, so if the listener delivers null the cache
     * stays null.
     */
    private static boolean isAttributionRequested = false;
    //异步缓存 attribution 信息
    private static AdjustAttribution getAdjustAttribution() {
        if (null != cachedAttribution) {
            return cachedAttribution;
        }
        // The first call only starts the asynchronous read and returns null at once; later calls
        // see the cached value once the listener has run.
        if (!isAttributionRequested) {
            isAttributionRequested = true;
            //从adjust上获取本次activity 的attribution，获取到后，cachedAttribution 会缓存结果
            Adjust.getAttribution(new OnAttributionReadListener() {
                @Override
                public void onAttributionRead(AdjustAttribution adjustAttribution) {
                    cachedAttribution = adjustAttribution;
                }
            });
        }
        return cachedAttribution;
    }

    /**
     * Reads the mobile country code from the main context's configuration; gives 0 when none is
     * set or when reading throws.
     */
    public static int getPhoneMCC(){
        try {
            Configuration config = AppThread.getMainContext().getResources().getConfiguration();
            return config.mcc;
        }catch (Exception e){
            return 0;
        }
    }
    //是否中国地区的用户
    public static boolean isMccChina(){
        int mcc = getPhoneMCC();

        // 460 and 461 are the country codes treated as China here.
        if(mcc == 460 || mcc == 461)
            return true;
        else
            return false;
    }

    /**
     * Same check as isMccChina, but an unknown code (0) also counts as a match.
     */
    public static boolean isMccChinaOrNone(){
        int mcc = getPhoneMCC();

        if(mcc == 460 || mcc == 461 || mcc == 0)
            return true;
        else
            return false;

    }

    // 归因渠道为 Mintegral 时返回true
    public static boolean isMtgUser(){
        AdjustAttribution attribution = null;
        try {
            attribution = getAdjustAttribution();
            String network = getAttributionNetwork(attribution);
            // Until attribution is cached the network is "", so this gives false; the name
            // comparison ignores case.
            return "Mintegral".equalsIgnoreCase(network);
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Constant true, so callers never see this switch turned off.
     */
    public static boolean shouldEnableAdComparison(){
        return true;
    }

    /**
     * Up to 14 fraction digits, no trailing zeros and no grouping, using the default locale's
     * separator and half-even rounding. For example, 2.0 gives "2" and 0.0125 gives "0.0125".
     */
    public static String FormatRevenue(double revenue){
        DecimalFormat decimalFormat = new DecimalFormat("#.##############");
        return decimalFormat.format(revenue);
    }

    /**
     * Turns a missing attribution into "" so callers can use the result as a config key or compare
     * it without a null check.
     */
    public static String getAttributionNetwork(AdjustAttribution attribution) {
        return attribution == null ? "" : attribution.network;
    }


    /**
     * Never returns null: null, empty or malformed input yields an empty JSONObject.
     */
    public static JSONObject stringToJSONObject(String jsonString){
        if(jsonString != null && jsonString.length() > 0){
            try {
                return new JSONObject(jsonString);
            }catch (JSONException ex){
                return new JSONObject();
            }

        }else{
            return new JSONObject();
        }
    }

    /**
     * 从广告信息中解析出广告的预估收益
     */
    public static void updateAdRevenue(String adInfo) {
        // Each field is written only if parsing reaches it. If "revenue" parses but "adSpaceId" is
        // missing, the new revenue is kept with the previous space id, and the failure is ignored.
        try {
            JSONObject adInfoJsonObject = new JSONObject(adInfo);
            ad_source_revenue = adInfoJsonObject.getDouble("revenue");
            ad_source_space_id = adInfoJsonObject.getString("adSpaceId");
        } catch (Exception e){

        }
    }

    /**
     * Reads adConf.comparechanelRewarded from the remote config and returns RevenueValue for the
     * attribution network, else for "Default". For example, network "X" with no "X" entry reads
     * Default.RevenueValue. Gives 0 when the section is absent or any lookup throws.
     */
    public static double getAdRevenueThreshold(){
        try {
            JSONObject adConf = AdsManager.getInstance().getRemoteConfig().getJSONObject("adConf");
            if(!adConf.has("comparechanelRewarded"))
                return 0;

            JSONObject compareChannels = adConf.getJSONObject("comparechanelRewarded");
            AdjustAttribution attribution = getAdjustAttribution();

            // Until attribution is cached, the Default entry applies.
            if(attribution == null){
                return compareChannels.getJSONObject("Default").getDouble("RevenueValue");
            }else {
                if(compareChannels.has(getAttributionNetwork(attribution))){
                    return compareChannels.getJSONObject(getAttributionNetwork(attribution)).getDouble("RevenueValue");
                } else {
                    return compareChannels.getJSONObject("Default").getDouble("RevenueValue");
                }
            }
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Returns true while at most `hours` have elapsed since the stored registration time. The
     * first call stores the current time and the version code and returns false. For example, with
     * hours = 24, a registration 10 hours ago gives true and one 30 hours ago gives false.
     */
    public static boolean hasHoursPassedSinceRegistration(int hours) {
        SharedPreferences preferences = GameApplication.sSharedPreferences;

        // The 1000L factor makes the product long; 24 hours gives 86,400,000 ms.
        long hoursInMillis = hours * 60 * 60 * 1000L;
        long currentTime = System.currentTimeMillis();
        long first_active_datetime = preferences.getLong("RegistrationTime", -1);
        int registrationVersionCode = preferences.getInt("RegistrationVersionCode", -1);

        if (first_active_datetime == -1){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("RegistrationTime", currentTime);
            editor.putInt("RegistrationVersionCode", AppUtils.getVersionCode());
            editor.apply();
            return false;
        }

        return currentTime - first_active_datetime <= hoursInMillis;
    }

    /**
     * Returns whole hours, truncated, between the stored first-active timestamp and now. The first
     * call stores now and returns 0, and a stored value that does not parse returns -1. For
     * example, 90 minutes apart gives 1.
     */
    public static long getHoursSinceFirstActive(){
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        String firstActiveDateTimeString = preferences.getString("FirstActiveDateTime", null);
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String currentTimeString = simpleDateFormat.format(new Date());

        if(firstActiveDateTimeString == null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FirstActiveDateTime", currentTimeString);
            editor.apply();
            return 0;
        }
        else {
            Date firstActiveDateTime;
            Date currentTime;
            long diffInMillis;
            try {
                firstActiveDateTime = simpleDateFormat.parse(firstActiveDateTimeString);
                // The current time is formatted and then parsed back, so both sides have seconds
                // precision in the same default time zone.
                currentTime = simpleDateFormat.parse(currentTimeString);
                // The absolute value keeps the result non-negative if the clock now reads earlier
                // than the stored time.
                diffInMillis = Math.abs(currentTime.getTime() - firstActiveDateTime.getTime());

                return TimeUnit.HOURS.convert(diffInMillis, TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
                return -1;
            }
        }
    }

    /**
     * True on the calendar day the first-active date was stored, comparing "yyyy-MM-dd" strings in
     * the default time zone. The first call stores today and returns true. It shares the
     * "FirstActiveDate" key with isFirstNDaysActive, so whichever runs first sets it.
     */
    public static boolean isFirstDayActive(){

        SharedPreferences preferences = GameApplication.sSharedPreferences;
        String pattern = "yyyy-MM-dd";
        String firstActiveDate = preferences.getString("FirstActiveDate", null);
        String currentDate = new SimpleDateFormat(pattern).format(new Date());

        if (firstActiveDate == null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FirstActiveDate", currentDate);
            editor.apply();
            return true;
        }
        return firstActiveDate.equals(currentDate);

    }

    /*
        安装后启动第n天内 返回true
     */
    public static boolean isFirstNDaysActive(int days){

        // True while fewer than `days` whole days separate the first-active date from today.
        // Example: days = 7 is true on days 0 to 6 and false from day 7. A stored date that does
        // not parse gives false.
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        String pattern = "yyyy-MM-dd";
        String firstActiveDate = preferences.getString("FirstActiveDate", null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String currentDate = simpleDateFormat.format(new Date());

        if (firstActiveDate == null){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("FirstActiveDate", currentDate);
            editor.apply();
            return true;
        }
        // Both dates are read as UTC midnights, so a daylight-saving change between them does
        // not shorten the days.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date firstActiveDateTime;
        Date currentTime;
        long diffInMillis;
        try {
            firstActiveDateTime = simpleDateFormat.parse(firstActiveDate);
            currentTime = simpleDateFormat.parse(currentDate);
            // The absolute value makes a stored date in the future count the same as one equally
            // far in the past.
            diffInMillis = Math.abs(currentTime.getTime() - firstActiveDateTime.getTime());
            if(TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS) >= days) {
                return false;
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Resets the counter used by getAndIncreasePlayCount; nothing here ties the count to a day, so
     * callers choose when to reset.
     */
    public static void resetPlayCount(){
        SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
        editor.putInt("FirstDayPlayCount", 0);
        editor.apply();
    }

    /**
     * Returns the value after incrementing, so the first call after a reset returns 1.
     */
    public static int getAndIncreasePlayCount(){
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        int playCount = preferences.getInt("FirstDayPlayCount", 0);

        SharedPreferences.Editor editor = preferences.edit();
        playCount += 1;
        editor.putInt("FirstDayPlayCount", playCount);
        editor.apply();

        return playCount;
    }

    public static void resetAdViewCount(){
        SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
        editor.putInt("FirstDayAdViewCount", 0);
        editor.apply();
    }

    /**
     * Same pattern as the play count, kept under its own key and reset by resetAdViewCount.
     */
    public static int getAndIncreaseAdViewCount(){
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        int adViewCount = preferences.getInt("FirstDayAdViewCount", 0);

        SharedPreferences.Editor editor = preferences.edit();
        adViewCount += 1;
        editor.putInt("FirstDayAdViewCount", adViewCount);
        editor.apply();

        return adViewCount;
    }

    /**
     * Adds duration, in milliseconds, to the stored first-day total and sends a one-time Adjust
     * event for each threshold crossed. For example, 250,000 plus 400,000 gives 650,000, which
     * crosses 300,000 and 600,000, so two events go out.
     */
    public static void addActiveDuration(long duration){

        SharedPreferences preferences = GameApplication.sSharedPreferences;
        long oldFirstDayActiveDuration = preferences.getLong("FirstDayActiveDuration", 0);
        long newFirstDayActiveDuration = oldFirstDayActiveDuration + duration;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("FirstDayActiveDuration", newFirstDayActiveDuration);
        editor.apply();

        // The thresholds are 300,000, 600,000 and 1,200,000 ms. A branch is taken only by the
        // addition that crosses its threshold, and one addition may cross several. The sent flags
        // stop repeats if the stored total is reset.
        if(newFirstDayActiveDuration >= 5 * 60 * 1000 && newFirstDayActiveDuration - duration < 5 * 60 * 1000){
            // The flag is written through the same editor as the total, so this apply also
            // re-applies the total.
            if(!preferences.getBoolean("5_minutes_event_sent", false)){
                sendEventToAdjust("ro61b5");
                editor.putBoolean("5_minutes_event_sent", true);
                editor.apply();
            }
        }
        if(newFirstDayActiveDuration >= 10 * 60 * 1000 && newFirstDayActiveDuration - duration < 10 * 60 * 1000){
            if(!preferences.getBoolean("10_minutes_event_sent", false)){
                sendEventToAdjust("1itibo");
                editor.putBoolean("10_minutes_event_sent", true);
                editor.apply();
            }
        }
        if(newFirstDayActiveDuration >= 20 * 60 * 1000 && newFirstDayActiveDuration - duration < 20 * 60 * 1000){
            if(!preferences.getBoolean("20_minutes_event_sent", false)){
                sendEventToAdjust("b61ty1");
                editor.putBoolean("20_minutes_event_sent", true);
                editor.apply();
            }
        }
    }

    /**
     * Returns the per-network boolean from adConf.comparechanel, or its "Default" entry. Gives
     * false while attribution is not cached or when any key is missing.
     */
    public static boolean channelSwitch(){
        try {
            AdjustAttribution attribution = getAdjustAttribution();
            if(attribution == null){
                return false;
            }
            JSONObject adConf = AdsManager.getInstance().getRemoteConfig().getJSONObject("adConf");
            JSONObject channelSwitches = adConf.getJSONObject("comparechanel");
            if(channelSwitches.has(getAttributionNetwork(attribution)))
                return channelSwitches.getBoolean(getAttributionNetwork(attribution));
            else
                return channelSwitches.getBoolean("Default");
        }catch (Exception e){
            return false;
        }
    }

    // 仅对 Compare 广告位按归因渠道的远程配置决定是否缓存
    public static boolean isGoHighValueAdCache(String spaceName){
        // Spaces without "Compare" in the name, and any exception, give true. A Compare space
        // needs cached attribution, a name equal to the network's (or Default's) compareRewarded
        // or compareInterstitial, and channelSwitch on. After that, a campaign without "roas" and
        // digits gives true. A campaign with roasN gives false through day N of first activity,
        // and afterwards true only if 60 seconds have passed since that space's last no-fill.
        try {
            if(spaceName.contains("Compare")){
                AdjustAttribution attribution = getAdjustAttribution();

                if (attribution == null) {
                    return false;
                }

                String network = getAttributionNetwork(attribution);
                JSONObject configData = AdsManager.getInstance().getRemoteConfig().getJSONObject("adConf");
                JSONObject jsonObject = configData.getJSONObject("comparechanelRewarded");
                String compareRewarded ;
                String compareInterstitial ;
                if(jsonObject.has(network)) {
                    JSONObject networkArgs = jsonObject.getJSONObject(network);
                    compareRewarded = networkArgs.getString("compareRewarded");
                    compareInterstitial = networkArgs.getString("compareInterstitial");
                }else {
                    JSONObject networkArgs = jsonObject.getJSONObject("Default");
                    compareRewarded = networkArgs.getString("compareRewarded");
                    compareInterstitial = networkArgs.getString("compareInterstitial");
                }
                if (!spaceName.equals(compareRewarded) && !spaceName.equals(compareInterstitial)) {
                    return false;
                }
                boolean isChannelSwitchOn = channelSwitch();
                if (!isChannelSwitchOn){
                    return false;
                }
                // A null campaign throws here and the catch returns true. For example,
                // "App_ROAS7_us" lowercases to "app_roas7_us", which gives 7.
                String campaign = attribution.campaign.toLowerCase();
                int roas = extractROAS(campaign);
                if (roas == -1) {
                    return true;
                } else {
                    //归因窗口没过的都不缓存
                    if (isFirstNDaysActive(roas + 1)) {
                        return false;
                    } else {
                        // The space name itself is the preferences key that
                        // setSecondsPassedAdNoFillin writes.
                        if (!hasSecondsPassedAdNoFillin(spaceName, 60)) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }else {
                // 非指定广告位不拦截
                return true;
            }
        }catch (Exception e){
            return true;
        }
    }

    /**
     * 丢失广告曝光的请求时间间隔，用于广告刷新时避免过于频繁
     * @param key 广告位ID
     * @param seconds 秒数
     */
    public static boolean hasSecondsPassedAdNoFillin(String key, int seconds) {
        // True when nothing is stored under key, or when strictly more than `seconds` have passed
        // since the stored time. For example, with 60 seconds and a time stored exactly 60,000 ms
        // ago, it is still false. The key shares the preferences file with every other key here,
        // so a space name must not match one of them.
        SharedPreferences preferences = GameApplication.sSharedPreferences;

        // Casting before the multiply keeps the product in long.
        long secondsInMillis = (long) seconds * 1000;
        long currentTime = System.currentTimeMillis();
        long first_ad_no_fillin_time = preferences.getLong(key, -1);

        boolean hasPassed = first_ad_no_fillin_time == -1 || currentTime - first_ad_no_fillin_time > secondsInMillis;
        return hasPassed;
    }

    /**
     * 设置丢失广告曝光的请求时间，用于广告刷新时避免过于频繁
     * @param key 广告位ID
     */
    public static void setSecondsPassedAdNoFillin(String key) {
        SharedPreferences preferences = GameApplication.sSharedPreferences;

        // Overwrites any earlier time, so the wait restarts from the latest no-fill.
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, currentTime);
        editor.apply();
    }

    /**
     * Returns the digits right after the first lowercase "roas", or -1; the lookbehind keeps
     * "roas" out of the matched text. For example, "x_roas30_y" gives 30 and "roas_30" gives -1. A
     * digit run too large for int makes parseInt throw to the caller.
     */
    public static int extractROAS(String campaign) {
        String regex = "(?<=roas)\\d+"; // 正则表达式用于匹配"roas"后面的数字
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(campaign);

        if (matcher.find()) {
            return Integer.parseInt(matcher.group());
        } else {
            return -1; // 如果没有找到roas后面的数字，返回-1表示失败
        }
    }

    /**
     * Constant true; sendEventToAdjust checks it before tracking.
     */
    public static boolean isShouldSupportAdjust() {
        return true;
    }

    /**
     * True only when the class name of the wrapper's current activity equals the top activity of
     * the task returned first by getRunningTasks(1). Any exception, such as a null activity, gives
     * false.
     */
    public static boolean isGameActivityForeground() {
        try {
            Context context = SDKWrapper.shared().getActivity();
            // 获取当前 Activity 的类名
            String activityClassName = context.getClass().getName();

            // 获取正在运行的任务列表
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);

            // 检查应用是否在最前台运行
            if (runningTasks != null && runningTasks.size() > 0 && activityClassName.equals(runningTasks.get(0).topActivity.getClassName())) {
                // 应用在前台
                return true;
            }
        } catch (Exception e){
            return false;
        }

        // 应用在后台
        return false;
    }

    /**
     * 获取安装此应用程序的包名（渠道来源）
     * @param context
     * @return 渠道投放包名
     */
    public static String getInstallerPackageName(Context context) {
        // Returns the installer stored under "installerPackageName" if present. Otherwise it asks
        // the package manager and stores only a non-empty answer, so a null answer is asked for
        // again on every call. Gives "" when none is known or on exception.
        String result = "";
        try {
            SharedPreferences preferences = GameApplication.sSharedPreferences;
            String installerPackageName = preferences.getString("installerPackageName", "");
            if (!installerPackageName.isEmpty()) {
                return installerPackageName;
            }
            String appPackageName = context.getPackageName();
            installerPackageName = context.getPackageManager()
                    .getInstallerPackageName(appPackageName);
            SharedPreferences.Editor editor = preferences.edit();
            if (installerPackageName != null && !installerPackageName.isEmpty()) {
                editor.putString("installerPackageName", installerPackageName);
                result = installerPackageName;
            }
            editor.apply();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Tries the market URI limited to the Play Store package first. Only an
     * ActivityNotFoundException, which startActivitySafely lets through, leads to the web details
     * URL with no package limit. Failures of that fallback are ignored, and other exceptions from
     * the first attempt reach the caller.
     */
    public static void openAppInGooglePlay(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            startActivitySafely(context, intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivitySafely(context, intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 主动向adjust发送事件
     */
    public static void sendEventToAdjust(String eventToken) {
        // Sends nothing when isShouldSupportAdjust is false; the token is passed on unchanged.
        if(!isShouldSupportAdjust()) return;
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Logs one Firebase event with at most 26 string parameters: the event's own keys first, in
     * iteration order, then analytics super properties whose keys are not already present. Values
     * become strings through optString. A failure reading super properties only drops those
     * extras; malformed eventParams or a Firebase failure drops the whole event silently.
     */
    public static void sendEventToFirebase(String eventName, String eventParams) {
        try {
            JSONObject eventParamsJson = new JSONObject(eventParams);
            int count = 0;
            int PARAM_MAX_SIZE = 26;
            Bundle bundle = new Bundle();
            // param: event_properties
            Iterator<String> keys = eventParamsJson.keys();
            while (keys.hasNext() && count < PARAM_MAX_SIZE) {
                String key = keys.next();
                bundle.putString(key, eventParamsJson.optString(key));
                count++;
            }
            // param: getSuperProperties
            try {
                JSONObject superProperties = AppActivity.sThinkingAnalyticsSDK.getSuperProperties();
                List<String> superPropertyKeys = new ArrayList<>();
                for (Iterator<String> it = superProperties.keys(); it.hasNext(); ) {
                    superPropertyKeys.add(it.next());
                }
                for (String key : superPropertyKeys) {
                    if (count >= PARAM_MAX_SIZE) {
                        break;
                    }
                    // A key already set from the event's own parameters keeps that value over a
                    // super property with the same name.
                    if (bundle.containsKey(key)) {
                        continue;
                    }
                    bundle.putString(key, superProperties.optString(key));
                    count++;
                }
            } catch (Exception e) {

            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(SDKWrapper.shared().getActivity());
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {

        }
    }

    /**
     * Uses commit, so the new count is written to disk before returning, unlike the apply-based
     * counters. The first call for a key stores 1.
     */
    public static void incrementKeyCount(String key) {
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        int count = preferences.getInt(key, 0);
        int newCount = count + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, newCount);
        editor.commit();
    }
    public static int getKeyCount(String key) {
        return GameApplication.sSharedPreferences.getInt(key, 0);
    }
    public static void setNotificationPermissionDenied(boolean denied) {
        SharedPreferences.Editor editor = GameApplication.sSharedPreferences.edit();
        editor.putBoolean("NotificationPermissionDenied", denied);
        editor.apply();
    }
    /**
     * Gives false until setNotificationPermissionDenied has stored true.
     */
    public static boolean isNotificationPermissionDenied() {
        SharedPreferences preferences = GameApplication.sSharedPreferences;
        return preferences.getBoolean("NotificationPermissionDenied", false);
    }

    /**
     * Returns silently for a null intent. Otherwise it passes the intent to BrandSafetyUtils
     * before starting it, and exceptions from startActivity reach the caller.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        context.startActivity(intent);
    }
}
