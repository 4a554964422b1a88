/*
 * Loads one AppLovin MAX native ad for a placement, keeps the returned MaxAd, and later renders it
 * into a MaxNativeAdView placed inside an inflated AdcView container. startLoad builds the loader
 * and its listeners, and the load callback stores the ad, its creative id and its revenue before
 * reporting success through notifyAdLoaded. renderNative uses that stored ad and the same loader,
 * so it must run after a successful load. It binds the layout's view ids, styles the icon and
 * media views by layout resource, and fires onShow once the view is attached. getNativeAdIcon and
 * getNativeAdTitle read from the stored ad or the rendered view, and onDestroy releases the ad,
 * the loader and the container.
 */
package com.cocos.game.adc.platform.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AppAdUtils;

import piano.tiles.pop.music.game.beat.tunes.master.R;

/**
 * MAX Native Ads
 */
public class ApplovinMaxNativeAd extends ApplovinMAXAd {

    /**
     * Created anew by each startLoad call; renderNative and onDestroy use it to render and destroy
     * the stored ad.
     */
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * The most recently loaded ad; it is destroyed and replaced when a newer one loads.
     */
    private MaxAd nativeAd;
    /**
     * Set only by renderNative, so the title lookup and the icon fallback have nothing to read
     * before rendering.
     */
    private MaxNativeAdView maxNativeAdView;

    public ApplovinMaxNativeAd(AdSpace adSpace, AdPlacement adPlacement, MagnetRequest mRequest) {
        super(adSpace, adPlacement, mRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public void startLoad(@androidx.annotation.Nullable Activity activity) {
        // The context falls back from the given activity to the app's main activity, and then to
        // the main context, so the loader gets a context even when no activity is passed.
        Context context = activity;
        if (null == activity) {
            activity = AppAdUtils.getInstance().getMainActivity();
            context = activity;
        }

        if (null == activity)
            context = AppThread.getMainContext();

        nativeAdLoader = new MaxNativeAdLoader(mAdPlacement.getPlacementId(), context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);

                // Clean up any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                // Save ad for cleanup.
                nativeAd = ad;
                updateMediationSource(ad);
                // The creative id and revenue are copied onto this wrapper before notifying, so
                // code reacting to the success already sees them filled in.
                ApplovinMaxNativeAd.this.trackId = ad.getCreativeId();
                ApplovinMaxNativeAd.this.adRevenue = ad.getRevenue();
                notifyAdLoaded(AdResponse.success(ApplovinMaxNativeAd.this));
            }

            @Override
            public void onNativeAdLoadFailed(String s, MaxError maxError) {
                super.onNativeAdLoadFailed(s, maxError);

                // Reported as a load failure with the SDK's own code and message; an ad stored by
                // an earlier load is left in place.
                notifyAdError(maxError.getCode(), maxError.getMessage(), true);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                // A click refreshes trackId from the clicked ad and is forwarded only when an
                // event listener is set, which renderNative does.
                ApplovinMaxNativeAd.this.trackId = ad.getCreativeId();
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                super.onNativeAdExpired(ad);
            }
        });

        // Paid-revenue events go straight to the shared revenue manager together with this
        // wrapper, separately from the load and click listener.
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                GoAdPaidEventManager.onMaxAdRevenuePaid(ApplovinMaxNativeAd.this,ad);
            }
        });


        // Load a native ad.
        nativeAdLoader.loadAd();
    }


    /**
     * Prefers the drawable carried by the SDK's icon image, then whatever the rendered icon view
     * shows, and returns null when neither exists, for example before a load.
     */
    @Override
    public Drawable getNativeAdIcon() {
        Drawable resultImg = null;

        MaxNativeAd.MaxNativeAdImage maxNativeAdImage = null;

        if (nativeAd != null && nativeAd.getNativeAd() != null) {
            maxNativeAdImage = nativeAd.getNativeAd().getIcon();
        }

        if (maxNativeAdImage != null && maxNativeAdImage.getDrawable() != null) {
            return maxNativeAdImage.getDrawable();
        }

        ImageView adIconView = maxNativeAdView != null ? maxNativeAdView.getIconImageView() : null;
        if (adIconView != null) {
            return adIconView.getDrawable();
        }
        return resultImg;
    }

    @Override
    public String getNativeAdTitle() {
        // The title comes only from the rendered view, so this returns null until renderNative has
        // run.
        String title = null;
        TextView adTitleView = maxNativeAdView != null ? maxNativeAdView.getTitleTextView() : null;
        if (adTitleView != null) {
            return adTitleView.getText().toString();
        }

        return title;
    }

    @Override
    public boolean isNotExpired() {
        // Valid only while the stored ad still has an SDK native ad object that has not expired,
        // in addition to the base class check.
        return super.isNotExpired() && nativeAd.getNativeAd() != null && !nativeAd.getNativeAd().isExpired();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed through the loader before the loader itself; any exception is
        // ignored so the fields below are still cleared.
        try {
            if (nativeAd != null && nativeAdLoader != null) {
                nativeAdLoader.destroy(nativeAd);
            }

            if (nativeAdLoader != null) {
                nativeAdLoader.destroy();
            }

            if (mAdView != null) {
                mAdView.onDestroy();
            }

        } catch (Exception e) {
            // do nothing
        }
        // Listeners are cleared even when destruction throws, so no later callback reaches the
        // former caller.
        mAdView = null;
        mLoadListener = null;
        mEventListener = null;
    }

    @Override
    protected void renderNative(Activity activity, String spaceId, int layoutRes, ViewGroup.LayoutParams layoutParams) {
        super.renderNative(activity, spaceId, layoutRes, layoutParams);

        mEventListener = getEventListener();

        // An expired ad is reported as a show failure and the whole wrapper is destroyed before
        // any view is built.
        if (nativeAd.getNativeAd() != null
                && nativeAd.getNativeAd().isExpired()) {
            onShowFailed(-1, "Applovin native ad is expired", true);
            onDestroy();
            return;
        }

        // Inflated without a parent; the rendered ad view is added to it at the end of this
        // method.
        mAdView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.adc_ad_content_container, null);
        mAdView.setAdSource("AL-MAX");
        mAdView.setSpaceId(spaceId);

        // The binder maps the shared adc_ ids in layoutRes to the SDK's title, body, icon, media,
        // options and call-to-action slots.
        MaxNativeAdViewBinder.Builder builder = new MaxNativeAdViewBinder.Builder(layoutRes)
                .setTitleTextViewId(R.id.adc_tv_title)
                .setBodyTextViewId(R.id.adc_tv_body)
                .setIconImageViewId(R.id.adc_icon_img)
                .setMediaContentViewGroupId(R.id.adc_media_view)
                .setOptionsContentViewGroupId(R.id.adc_choices_container)
                .setCallToActionButtonId(R.id.adc_btn_cta);
        // These three custom layouts share the styling branch below; the plain custom layout and
        // every other layout get their own branches.
        boolean customizedSpace = layoutRes == R.layout.adc_native_max_custom_1
                || layoutRes == R.layout.adc_native_max_custom_2
                || layoutRes == R.layout.adc_native_max_custom_big;

        // The advertiser view is bound only for these three layouts and only when the ad was
        // mediated from Yandex; otherwise that slot stays unbound.
        if (customizedSpace && TextUtils.equals(mediationSource, "Yandex")) {
            builder.setAdvertiserTextViewId(R.id.adc_tv_advertiser);
        }

        maxNativeAdView = new MaxNativeAdView(builder.build(), AppThread.getMainContext());

        // Rendering fills the bound views, so the icon, advertiser and media lookups below have to
        // come after this call.
        nativeAdLoader.render(maxNativeAdView, nativeAd);

        View mediaView = maxNativeAdView.getMediaContentViewGroup();
        if (customizedSpace) {
            View iconBgView = maxNativeAdView.findViewById(R.id.adc_icon_bg);
            ImageView iconView = maxNativeAdView.getIconImageView();
            TextView adSourceView = maxNativeAdView.getAdvertiserTextView();
            if (adSourceView != null) {
                adSourceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }
            if (layoutRes == R.layout.adc_native_max_custom_big) {
                int cornerDp = 8; //dp
                AdCommonUtil.setViewRoundCorner(iconView, AdCommonUtil.dip2px(AppThread.getMainContext(), cornerDp));
                float aspectRatio = nativeAd.getNativeAd() != null ? nativeAd.getNativeAd().getMediaContentAspectRatio() : 0;//宽高比

                // Clamp the media aspect ratio between 4:3 and 16:9
                if (aspectRatio < 1.333) {
                    aspectRatio = 1.333f;
                } else if (aspectRatio > 1.778) {
                    aspectRatio = 1.778f;
                }

                // For example, a screen width of 1080 with a ratio of 2.0 clamps to 1.778 and
                // gives 607 px; a ratio of 0, used when there is no native ad object, clamps to
                // 1.333 and gives 810 px.
                int mediaHeight = (int) (AdCommonUtil.getScreenWidth() / aspectRatio);
                ViewGroup.LayoutParams vlp = mediaView.getLayoutParams();
                // New ConstraintLayout params are created only when the media view has none; a
                // width of 0 lets its constraints decide the width.
                if (vlp == null) {
                    vlp = new ConstraintLayout.LayoutParams(0, mediaHeight);
                }
                vlp.height = mediaHeight;
                mediaView.setLayoutParams(vlp);
            } else {
                AdCommonUtil.setViewCircle(iconView);
            }

            // Runs on the UI thread and is skipped if the activity was destroyed meanwhile; the
            // icon background takes the icon's visibility, and empty advertiser text hides its
            // view.
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdCommonUtil.isActivityDestroyed(activity)) {
                        return;
                    }
                    if (iconBgView != null && iconView != null) {
                        iconBgView.setVisibility(iconView.getVisibility());
                    }
                    if (adSourceView != null) {
                        adSourceView.setVisibility(TextUtils.isEmpty(adSourceView.getText().toString()) ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (layoutRes == R.layout.adc_native_max_custom) {
            // The media background and the media view share a 5 dp radius, and the icon gets twice
            // that radius.
            int cornerDp = 5; //dp
            int corner = AdCommonUtil.dip2px(AppThread.getMainContext(), cornerDp);
            AdCommonUtil.setViewRoundCorner(maxNativeAdView.findViewById(R.id.adc_media_bg), corner);
            AdCommonUtil.setViewRoundCorner(mediaView, corner);
            AdCommonUtil.setViewRoundCorner(maxNativeAdView.getIconImageView(), corner * 2);
        } else {
            // Only the open layout gets a 4 dp icon radius, but every layout that reaches this
            // branch also gets the title click handling below.
            if (layoutRes == R.layout.adc_native_open_max_custom) {
                int cornerDp = 4; //dp
                AdCommonUtil.setViewRoundCorner(maxNativeAdView.getIconImageView(), AdCommonUtil.dip2px(AppThread.getMainContext(), cornerDp));
            }
            View adTitleView = maxNativeAdView.getTitleTextView();
            if (adTitleView != null) {
                // An empty listener makes the title clickable, so taps on it are consumed by the
                // title view and do not reach its parent.
                adTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        View adDescView = maxNativeAdView.getBodyTextView();
        if (adDescView != null) {
            // Applied in every layout: the body view consumes its own taps in the same way as the
            // title.
            adDescView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        View adContainerView = maxNativeAdView.getMainView();
        if (adContainerView != null) {
            // The lookup result is used directly, so any layout whose main view exists must
            // contain a cl_control view.
            adContainerView.findViewById(R.id.cl_control).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // onShow fires right after the ad view joins the container, and only if an event listener
        // is set.
        mAdView.addView(maxNativeAdView);
        if (mEventListener != null) {
            mEventListener.onShow();
        }
    }
}
