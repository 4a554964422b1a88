/*
 * Shows a native ad full screen: a caller stores the loaded ad with setUniformAd and then launches
 * the screen with startActivity. onCreate or onNewIntent takes the ad out of that static slot,
 * picks a layout and renders it into the container. A three-second countdown runs before the close
 * control appears, and the back key is ignored until then. Static counters shared across every
 * instance track renders and clicks, and they decide when to switch to the big layout with a
 * bottom button. Clicks and first impressions go to analytics, clicks also go to the game scripts,
 * and on destroy the ad is reported closed and destroyed.
 */
package com.cocos.game.adc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cocos.game.AdsManager;
import com.cocos.game.AppActivity;
import com.cocos.game.adc.AdCache;
import com.cocos.game.adc.AdcManager;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.BannerNativeAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.service.SDKWrapper;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class AdcNativeAdActivity extends BaseFullScreenActivity {

    private FrameLayout flContainer;
    private UniformAd nativeAd;
    /**
     * Hand-off slot filled by setUniformAd before launch; startShowAd moves it into nativeAd and
     * clears it, so one stored ad is taken by one render only.
     */
    private static UniformAd sUniformAd;
    private CountDownTimer mTimer;
    /**
     * Read from the intent extra: 1 and 2 pick alternate small layouts, and any other value picks
     * the default small layout.
     */
    private int layoutType = 0;
    private String requestId;
    private String extendJsonStr;
    private View ivClose;
    /**
     * Clicks on the ad shown by this instance; once it reaches MAX_CLICK_AND_REFRESH_COUNT (1),
     * the next onResume closes the screen.
     */
    private int clickCount;

    // 有两次展示没有点击时换大布局
    private static final int MAX_NO_CLICK_IMPRESS_COUNT = 2;
    private static final int MAX_CLICK_AND_REFRESH_COUNT = 1;
    /**
     * Static, so the value carries across ads and instances: it counts rendered ads since the last
     * reset by a click.
     */
    private static int noClickImpressCount;
    /**
     * Counts every ad rendered in the process; it is only ever incremented.
     */
    private static int impressCount;
    /**
     * Set only when a click arrives while impressCount is 1; once true, the big layout is never
     * chosen again in this process.
     */
    private static boolean firstImpressHasClicked;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Nothing was handed over through setUniformAd, so there is nothing to render.
        if (sUniformAd == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_adc_native_ad);
        flContainer = findViewById(R.id.fl_container);


        startShowAd();
    }

    public static void setUniformAd(UniformAd uniformAd) {
        sUniformAd = uniformAd;
    }


    private void startShowAd() {

        // On the first call nativeAd is still null; on a later call from onNewIntent this releases
        // the ad shown so far before taking the new one.
        AdcManager.getInstance().destroyUniformNativeAd(nativeAd);
        nativeAd = sUniformAd;
        sUniformAd = null;

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clickCount >= MAX_CLICK_AND_REFRESH_COUNT) { // 点击过后回来就关闭
            finish();
            return;
        }
        if (nativeAd != null) {
            nativeAd.onResume();

            String spaceId = nativeAd.getRawAdSpace().getSpaceId();
            if (nativeAd.isAdClicked() && AdCache.getInstance().getAdCacheResult(spaceId).hasAdCache()) { // 回来点击过，并且有缓存的广告就刷新
                AdsManager.getInstance().showNativeAd(extendJsonStr);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the countdown runs the close icon is hidden, so the back key does nothing; before
        // any render ivClose is null and back falls through.
        if (ivClose != null && ivClose.getVisibility() != View.VISIBLE) {
            return;
        }
        // Gives the ad a chance to consume the back press; a true result keeps the screen open.
        if (nativeAd != null && nativeAd.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so initView reads requestId, extendJsonStr and layoutType of
        // the new launch rather than the first one.
        setIntent(intent);
        startShowAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    private void initView() {
        if (nativeAd == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // requestId keys the one-time impression report and the close report in onDestroy;
        // extendJsonStr feeds analytics and the refresh request in onResume.
        requestId = intent.getStringExtra("requestId");
        extendJsonStr = intent.getStringExtra("extendJsonStr");
        layoutType = intent.getIntExtra("layoutType", 0);

        nativeAd.setBannerNativeAdCallback(new BannerNativeAdCallback() {

            @Override
            public void onAdShow(HashMap map) {
                super.onAdShow(map);

                trackImpressPoint();
            }

            @Override
            public void onAdClick(HashMap map) {
                // Counted first so that the onResume after leaving for the click target closes
                // this screen.
                clickCount++;

                // impressCount is 1 only while the first ad of the process is on screen, so only a
                // click on that ad sets the flag.
                if (impressCount == 1) {
                    firstImpressHasClicked = true;
                }

                // Resets the no-click streak only while it is small: a click at count 1 or 2 sets
                // it to 0, but at 3 or more the count stays and the big layout keeps being chosen.
                if (noClickImpressCount <= MAX_NO_CLICK_IMPRESS_COUNT) {
                    noClickImpressCount = 0;
                }

                // A null or malformed extendJsonStr throws here and only skips the report; the
                // event dispatch below still runs.
                try {
                    JSONObject properties = new JSONObject();
                    JSONObject extend = new JSONObject(extendJsonStr);
                    properties.putOpt("ad_format", nativeAd.getEVLAdFormat());
                    properties.putOpt("ad_source", nativeAd.getEVLAdSource());
                    properties.putOpt("mediation_source", nativeAd.getEVLAdMediationSource());
                    properties.putOpt("ad_unit_id", nativeAd.getRawAdSpace().getSpaceId());
                    properties.putOpt("ad_position", extend.optString("name"));
                    properties.putOpt("is_newuser_first", extend.optBoolean("is_newuser_first"));
                    AppActivity.sThinkingAnalyticsSDK.track("ad_click", properties);
                } catch (Exception e) {

                }

                // 给js层派发广告被点击事件
                try {
                    sendEventToCocos("onNativeAdClick", "Native");
                } catch (Exception e) {

                }
            }
        });

        // 首次展示被点击过，或没点击的展示不足两次时，不换大布局
        boolean hasChangeNativeTemplate = firstImpressHasClicked || noClickImpressCount < MAX_NO_CLICK_IMPRESS_COUNT;
        // Example: the first ad is not clicked and two renders pass without a click, so the flag
        // is false and the count is 2; the big layouts with a full-height container are used.
        boolean hasBottomBtn = false;
        SparseIntArray layoutResMap = new SparseIntArray();
        if (hasChangeNativeTemplate) {
            // The map holds one layout resource per key, 1 and 4, and is handed to renderNative
            // together with this activity.
            layoutResMap.put(1, R.layout.adc_native_go_custom);
            if (layoutType == 1) {
                layoutResMap.put(4, R.layout.adc_native_max_custom_1);
            } else if (layoutType == 2) {
                layoutResMap.put(4, R.layout.adc_native_max_custom_2);
            } else {
                layoutResMap.put(4, R.layout.adc_native_max_custom);
            }
        } else {
            hasBottomBtn = true;
            layoutResMap.put(1, R.layout.adc_native_go_custom_big);
            layoutResMap.put(4, R.layout.adc_native_max_custom_big);
        }

        nativeAd.renderNative(this, null, layoutResMap);

        // The big layout fills the container height; small layouts wrap their content and sit
        // centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hasBottomBtn ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        AdcView adcView = nativeAd.getAdView();
        if (adcView != null) {
            // Counters grow only when a view was produced, so a render without a view does not
            // count toward the big-layout switch.
            impressCount++;
            noClickImpressCount++;

            // Clearing first matters on a re-render from onNewIntent, where the previous ad view
            // is still attached.
            flContainer.removeAllViews();
            flContainer.addView(adcView, layoutParams);

            startCountDownToClose(adcView);
        } else {
            finish();
        }
    }

    private void startCountDownToClose(AdcView adcView) {
        // All three views must exist in every layout placed in layoutResMap, because they are used
        // below without null checks.
        View vCloseArea = adcView.findViewById(R.id.v_close_area);
        TextView tvCountDown = adcView.findViewById(R.id.adc_count_down);
        ivClose = adcView.findViewById(R.id.adc_iv_close);

        // The tap area closes the screen only after the countdown has made the icon visible.
        vCloseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivClose.getVisibility() == View.VISIBLE) {
                    finish();
                }
            }
        });

        ViewGroup.LayoutParams layoutParams = vCloseArea.getLayoutParams();
        // Pins the tap area to the top-left corner with no top margin or padding, whatever the
        // layout set.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flThumbParams = (FrameLayout.LayoutParams) layoutParams;
            flThumbParams.gravity = Gravity.TOP | Gravity.START;
            flThumbParams.topMargin = 0;
            vCloseArea.setPadding(0, 0, 0, 0);
        }

        ivClose.setVisibility(View.GONE);
        tvCountDown.setText("3s");
        tvCountDown.setVisibility(View.VISIBLE);
        // A re-render (onNewIntent) restarts the countdown; the earlier timer would show the new
        // close button early.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Three seconds with one-second ticks; onTick rounds up, so 2400 ms remaining shows "3s"
        // because 2400 / 1000 is 2, plus 1.
        mTimer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks are skipped once the activity is destroyed, so no destroyed view is
                // updated.
                if (!AdCommonUtil.isActivityDestroyed(AdcNativeAdActivity.this)) {
                    int time = (int) (millisUntilFinished / 1000) + 1;
                    tvCountDown.setText(time + "s");
                }
            }

            @Override
            public void onFinish() {
                if (!AdCommonUtil.isActivityDestroyed(AdcNativeAdActivity.this)) {
                    tvCountDown.setVisibility(View.GONE);
                    ivClose.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    /**
     * Casts the activity held by SDKWrapper to AppActivity; if that cast or the call throws, the
     * caller in onAdClick catches it.
     */
    private void sendEventToCocos(String eventName, String param) {
        ((AppActivity) (SDKWrapper.shared().getActivity())).sendEventToCocos(eventName, param);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }


        // Runs on every destroy, including the early finish in onCreate, where requestId and
        // nativeAd are still null.
        AdsManager.getInstance().onNativeAdClosed(requestId, nativeAd);

        Magnet.destroyUniformNativeAd(nativeAd);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Passes each touch to the brand-safety touch tracker before normal dispatch.
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay",ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The ad itself must already be stored with setUniformAd, since onCreate finishes immediately
     * when the slot is empty.
     */
    public static void startActivity(Context context, String requestId, String extendData, int layoutType) {
        Intent intent = new Intent(context, AdcNativeAdActivity.class);
        intent.putExtra("requestId", requestId);
        intent.putExtra("layoutType", layoutType);
        intent.putExtra("extendJsonStr", extendData);
        startActivitySafely(context, intent);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // Logs the call, skips a null intent, and passes the intent to the brand-safety click
        // detector before starting the activity.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        context.startActivity(intent);
    }

    // 每个requestId只上报一次展示
    private void trackImpressPoint() {
        try {
            JSONObject properties = new JSONObject();
            JSONObject extend = new JSONObject(extendJsonStr);
            properties.putOpt("requestId", requestId);
            properties.putOpt("ad_format", nativeAd.getEVLAdFormat());
            properties.putOpt("ad_source", nativeAd.getEVLAdSource());
            properties.putOpt("mediation_source", nativeAd.getEVLAdMediationSource());
            properties.putOpt("ad_unit_id", nativeAd.getRawAdSpace().getSpaceId());
            properties.putOpt("ad_position", extend.optString("name"));
            properties.putOpt("is_newuser_first", extend.optBoolean("is_newuser_first"));
            properties.putOpt("is_cached", extend.optBoolean("is_cached"));

            // A missing entry means not yet reported; the entry is written only after the track
            // call returns, so a throwing track leaves the requestId unmarked.
            if (AdsManager.hasImpressionMap.get(requestId) == null) {
                AppActivity.sThinkingAnalyticsSDK.track("ad_impression", properties);
                AdsManager.hasImpressionMap.put(requestId, true);
            }
        } catch (Exception e) {
        }
    }
}
