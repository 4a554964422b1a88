/*
 * Shows an AppLovin MAX MREC view inside an inflated AdcView container, at a fixed pixel size read
 * from dimension resources. startLoad creates a new MaxAdView, keeps auto refresh stopped, and
 * loads; each load records revenue, resets impression and revenue tracking, and notifies the load
 * listener. render, which needs a prior startLoad, attaches the revenue listener once, builds the
 * container with an "AD" label placed by the request's banner position, moves the MaxAdView into
 * it, reports a show and the stored revenue, then starts auto refresh. onPause and onResume stop
 * and restart refresh, and onDestroy tears down both views and drops the listeners.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 *
 * 固定尺寸Banner广告
 */

public class ApplovinMaxMRECAd extends ApplovinMAXAd {

    /**
     * Sizes are in pixels and are read once per instance from the main context. They serve as the
     * layout size for the MaxAdView.
     */
    private final int width = AppThread.getMainContext().getResources().getDimensionPixelSize(R.dimen.adc_max_mrec_width);
    private final int height = AppThread.getMainContext().getResources().getDimensionPixelSize(R.dimen.adc_max_mrec_height);
    /**
     * Guards against adding the revenue listener again when the same instance is rendered more
     * than once.
     */
    private boolean hasSetRevenueListener;

    private MaxAdView maxAdView;

    public ApplovinMaxMRECAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest request) {
        super(adSpace, adPlacement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Mrec";
    }

    @Override
    public void onDestroy() {
        if (maxAdView != null) {
            // Refresh is stopped before destroy, using the same extra-parameter-then-stop pair as
            // onPause and startLoad.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();

            maxAdView.destroy();
            maxAdView = null;
        }

        if (mAdView != null) {
            mAdView.onDestroy();
            mAdView.removeAllViews();

            // The container is detached from whatever parent render attached it to, so no empty
            // view stays in the layout.
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            if (parent != null) {
                parent.removeView(mAdView);
            }
            mAdView = null;
        }

        mLoadListener = null;
        mEventListener = null;
        bannerNativeAdCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (maxAdView != null) {
            // While paused, the view stops refreshing. onResume restarts it only if the view still
            // exists.
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (maxAdView != null) {
            maxAdView.startAutoRefresh();
        }
    }

    @Override
    protected void render(Activity activity, String spaceId, int renderType) {
        super.render(activity, spaceId, renderType);
        // Marks the ad as rendered before anything else, so a later onAdLoaded (for example from
        // auto refresh) no longer stops refresh.
        setRendered(true);

        mEventListener = getEventListener();

        if (!hasSetRevenueListener) {
            hasSetRevenueListener = true;
            maxAdView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    // Fires on every paid-revenue event, so each refreshed creative also reports a
                    // show, on top of the one render reports directly.
                    if (mEventListener != null) {
                        mEventListener.onShow();
                    }

                    GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxMRECAd.this, ad);
                }
            });
        }

        AdcView adView = (AdcView) LayoutInflater.from(activity)
                .inflate(R.layout.adc_ad_content_container, null);
        adView.setAdSource("AL-MAX");
        adView.setSpaceId(spaceId);
        mAdView = adView;

        // 使用maxAdView创建bannerView
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maxAdView.getLayoutParams();
        // Normally reuses the width-by-height params set in startLoad. New ones are made only if
        // the view has none, and the margins below change that same object.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        }

        TextView tv = new TextView(activity);
        tv.setText("AD");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        // Banner position 1 gives a 20 dp top margin and adds the label with default FrameLayout
        // params. Any other value gives a 20 dp bottom margin and pins the label to the bottom end
        // corner.
        if (mRequest.getBannerPosition() == 1) {
            layoutParams.topMargin = AdCommonUtil.dip2px(AppThread.getMainContext(), 20);
            adView.addView(tv);
        } else {
            layoutParams.bottomMargin = AdCommonUtil.dip2px(AppThread.getMainContext(), 20);
            FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            labelLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;

            adView.addView(tv, labelLayoutParams);
        }

        // maxAdView is taken out of the previous render's container, because ViewGroup.addView
        // throws if the child is attached elsewhere.
        if (maxAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maxAdView.getParent()).removeView(maxAdView);
        }
        // The view is added after the label, so it is drawn above the label.
        adView.addView(maxAdView, layoutParams);

        if (mEventListener != null) {
            mEventListener.onShow();
        }

        // Reports the revenue captured at the last load for this render. This is separate from the
        // per-event listener above.
        GoAdPaidEventManager.onMaxAdRevenuePaid(this, adRevenue);

        // 开始自动刷新
        maxAdView.startAutoRefresh();
    }

    @Override
    public void startLoad(@Nullable Activity activity) {
        // A null activity does not fail the load here; the view is created with the main context
        // instead.
        Context context = null;
        if (activity == null) {
            context = AppThread.getMainContext();
        } else {
            context = activity;
        }


        // 创建 MaxAdView
        maxAdView = new MaxAdView(mAdPlacement.getPlacementId(), MaxAdFormat.MREC, context);
        // Refresh stays off from creation until render calls startAutoRefresh.
        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        maxAdView.stopAutoRefresh();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        maxAdView.setLayoutParams(layoutParams);


        // maxAdView 监听
        maxAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // The null check covers a callback that arrives after onDestroy has cleared the
                // view. Before rendering, refresh is stopped again so no refresh runs before
                // display.
                if (maxAdView != null) {
                    if (!isRendered()) {
                        maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                        maxAdView.stopAutoRefresh();
                    }
                }

                adRevenue = ad.getRevenue();

                // Each load counts as a new creative, so impression and revenue tracking start
                // fresh.
                setAdImpressStatus(false);
                setRevenueTracked(false);
                updateMediationSource(ad);
                notifyAdLoaded(AdResponse.success(ApplovinMaxMRECAd.this));
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // The view is kept after a load error, so nothing is destroyed here.
                notifyAdError(error.getCode(), error.getMessage(), true);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // Display failures are only forwarded to the event listener. No state is cleared.
                if (mEventListener != null) {
                    mEventListener.onShowFailed(error.getCode(), error.toString());
                }
            }

            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }
        });

        maxAdView.loadAd();
    }
}
