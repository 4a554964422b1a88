/*
 * Shows a native ad as a full-screen app-open placement. The ad must first be stored with
 * setUniformAd; onCreate takes it out of that static slot, tags it as app-open, renders it full
 * size into the container, and finishes when there is no ad or no view. The screen closes on the
 * close control or on an ad click and ignores the back key. On destroy it reports the close
 * through the ad's event listener and destroys the ad.
 */
package com.cocos.game.adc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.Magnet;
import com.cocos.game.adc.listeners.BannerNativeAdCallback;
import com.cocos.game.adc.platform.UniformAd;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class AdcOpenNativeAdActivity extends BaseFullScreenActivity implements View.OnClickListener {

    private FrameLayout flContainer;
    private UniformAd nativeAd;
    /**
     * Cleared as soon as onCreate takes the ad, so one stored ad opens one screen only.
     */
    private static UniformAd sUniformAd;

    private Runnable runnable;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sUniformAd == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_adc_open_native_ad);

        findViewById(R.id.cl_close).setOnClickListener(this);

        flContainer = findViewById(R.id.fl_container);

        View ivIcon = findViewById(R.id.iv_ad_icon);
        // Rounds the icon corners with a 4 dp radius converted to pixels through the main context.
        AdCommonUtil.setViewRoundCorner(ivIcon, AdCommonUtil.dip2px(AppThread.getMainContext(), 4.0f));

        nativeAd = sUniformAd;
        // Set before the callback and renderNative, so the ad carries the app-open parent format
        // for this whole screen.
        nativeAd.setParentFormat("Appopen");
        sUniformAd = null;

        initViews();

    }

    public static void setUniformAd(UniformAd uniformAd) {
        sUniformAd = uniformAd;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    /**
     * The empty body swallows the back key; only the close control or an ad click ends this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void initViews() {
        SparseIntArray layoutResMap = new SparseIntArray();
        // Both keys map to full-screen app-open layouts; this screen has no layout switching or
        // countdown.
        layoutResMap.put(1, R.layout.adc_native_open_go_custom);
        layoutResMap.put(4, R.layout.adc_native_open_max_custom);

        nativeAd.setBannerNativeAdCallback(new BannerNativeAdCallback() {
            @Override
            public void onAdClick(HashMap map) {
                // Finishing here leads to onDestroy, which reports the close and destroys the ad.
                finish();
            }
        });

        nativeAd.renderNative(this, null, layoutResMap);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        AdcView adcView = nativeAd.getAdView();
        if (adcView != null) {
            flContainer.addView(adcView, layoutParams);

        } else {
            finish();
        }
    }

    /**
     * The intent carries no extras; the ad must already be in the static slot, or onCreate
     * finishes at once.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AdcOpenNativeAdActivity.class);
        startActivitySafely(context, intent);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppThread.getMainHandler().removeCallbacks(runnable);

        if (nativeAd != null) {
            // Guarded because onCreate may finish before nativeAd is set; the close is reported
            // before the ad is destroyed.
            nativeAd.getEventListener().onClose();
            Magnet.destroyUniformNativeAd(nativeAd);
        }

        runnable = null;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay",ev);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_close) {
            finish();
        }
    }
}
