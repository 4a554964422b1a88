/*
 * Loads one native ad through the Google Mobile Ads AdLoader and renders it into a caller-chosen
 * layout inside an AdcView container. startLoad builds the loader. Its loaded callback stores the
 * NativeAd in mNativeAd, reports success through notifyAdLoaded and hooks up paid-event reporting,
 * while click and impression callbacks go to the event listener. renderNative reads mNativeAd, so
 * it must run after a successful load to fill the asset views. The icon, title, track id,
 * mediation source and video getters also return null or false until then. onDestroy tears down
 * the ad, its views and the listeners.
 */
package com.cocos.game.adc.platform.go;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cocos.game.adc.AppThread;
import com.cocos.game.adc.bean.AdPlacement;
import com.cocos.game.adc.bean.AdSpace;
import com.cocos.game.adc.request.AdResponse;
import com.cocos.game.adc.request.MagnetRequest;
import com.cocos.game.adc.tachi.GoAdPaidEventManager;
import com.cocos.game.adc.ui.AdcView;
import com.cocos.game.adc.util.AdCommonUtil;
import com.cocos.game.adc.util.AppAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class GoNativeAd extends GoAd {

    /**
     * Set only by the loaded callback in startLoad and cleared in onDestroy; every getter and
     * renderNative treat null as "nothing loaded".
     */
    private NativeAd mNativeAd;
    /**
     * Holds the loader built in startLoad; onDestroy drops the reference.
     */
    private AdLoader mAdLoader;

    public GoNativeAd(final AdSpace adSpace, final AdPlacement adPlacement, final MagnetRequest magnetRequest) {
        super(adSpace, adPlacement, magnetRequest);
    }

    @Override
    protected String getMediationSource() {
        // Both the ad and its response info are checked because either may be missing; the result
        // is the adapter class name from the SDK's response info.
        if (this.mNativeAd != null && this.mNativeAd.getResponseInfo() != null) {
            return this.mNativeAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getEVLAdFormat() {
        // Fixed format label for this class; the open and rewarded classes return their own
        // labels.
        return "Native";
    }

    @Override
    public Drawable getNativeAdIcon() {
        // Returns null both when nothing is loaded and when the loaded ad has no icon asset.
        if (this.mNativeAd != null && this.mNativeAd.getIcon() != null) {
            return this.mNativeAd.getIcon().getDrawable();
        }
        return null;
    }

    @Override
    public String getNativeAdTitle() {
        if (this.mNativeAd != null) {
            return this.mNativeAd.getHeadline();
        }
        return null;
    }

    @Override
    public String getTrackId() {
        if (this.mNativeAd != null && this.mNativeAd.getResponseInfo() != null) {
            return this.mNativeAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public boolean isVideoType() {
        // False both when nothing is loaded and when the ad carries no media content.
        if (this.mNativeAd != null) {
            MediaContent mediaContent = this.mNativeAd.getMediaContent();
            if (mediaContent != null) {
                return mediaContent.hasVideoContent();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        this.mAdLoader = null;
        // The teardown is wrapped so any exception is ignored and the fields below are still
        // cleared afterwards.
        try {
            if (this.mNativeAd != null) {
                // The ad object is destroyed before the views that display it.
                this.mNativeAd.destroy();
            }
            if (this.mAdView != null) {
                this.mAdView.onDestroy();
                // Only the first NativeAdView child is destroyed and emptied; the loop stops
                // there.
                for (int i = 0; i < this.mAdView.getChildCount(); i++) {
                    View child = this.mAdView.getChildAt(i);
                    if (child instanceof NativeAdView) {
                        NativeAdView nativeAdView = (NativeAdView) child;
                        nativeAdView.destroy();
                        nativeAdView.removeAllViews();
                        break;
                    }
                }
                // The container is removed from its parent, and its children cleared, only when it
                // is still attached to one.
                ViewGroup parent = (ViewGroup) this.mAdView.getParent();
                if (parent != null) {
                    parent.removeView(this.mAdView);
                    this.mAdView.removeAllViews();
                }
            }
        } catch (Exception ignore) {
        }
        // The click and impression callbacks check mEventListener for null, so after this point
        // they no longer report anything.
        this.mAdView = null;
        this.mNativeAd = null;
        this.mLoadListener = null;
        this.mEventListener = null;
    }

    @Override
    protected void renderNative(final Activity context, final String spaceId, final int layoutRes, final ViewGroup.LayoutParams params) {
        // The super call runs first, then the event listener is fetched so later click and
        // impression callbacks report to it.
        super.renderNative(context, spaceId, layoutRes, params);
        this.mEventListener = this.getEventListener();
        // Inflate the container layout.
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the container stays detached here; it is tagged with the
        // source "GO" and the given space id.
        this.mAdView = (AdcView) inflater.inflate(R.layout.adc_ad_content_container, null);
        this.mAdView.setAdSource("GO");
        this.mAdView.setSpaceId(spaceId);
        // Locate the asset views in the native layout.
        NativeAdView layoutView = (NativeAdView) inflater.inflate(layoutRes, null);
        final TextView headlineView = layoutView.findViewById(R.id.adc_tv_title);
        final TextView bodyView = layoutView.findViewById(R.id.adc_tv_body);
        final View adMediaBg = layoutView.findViewById(R.id.adc_media_bg);
        final MediaView mediaView = layoutView.findViewById(R.id.adc_media_view);
        final TextView callToActionView = layoutView.findViewById(R.id.adc_btn_cta);
        final ImageView iconView = layoutView.findViewById(R.id.adc_icon_img);
        final TextView advertiserView = layoutView.findViewById(R.id.adc_tv_advertiser);
        // Rounding depends on the layout: the custom layout rounds the media background and media
        // view at 5 dp and the icon at twice that. The open layout rounds only the icon at 4 dp,
        // and the big layout rounds only the icon at 8 dp.
        if (layoutRes == R.layout.adc_native_go_custom) {
            final Context ctx = AppThread.getMainContext();
            final int cornerRadius = AdCommonUtil.dip2px(ctx, 5);
            AdCommonUtil.setViewRoundCorner(adMediaBg, cornerRadius);
            AdCommonUtil.setViewRoundCorner(mediaView, cornerRadius);
            AdCommonUtil.setViewRoundCorner(iconView, cornerRadius * 2);
        } else {
            final Context ctx = AppThread.getMainContext();
            final int cornerRadius = AdCommonUtil.dip2px(ctx, 4);
            if (layoutRes == R.layout.adc_native_open_go_custom) {
                AdCommonUtil.setViewRoundCorner(iconView, cornerRadius);
            } else if (layoutRes == R.layout.adc_native_go_custom_big) {
                AdCommonUtil.setViewRoundCorner(iconView, cornerRadius * 2);
            }
            // The headline gets an empty click listener only outside the custom layout.
            if (headlineView != null) {
                headlineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
        // An empty listener makes the body view clickable, so its taps are handled here instead of
        // reaching a parent view.
        if (bodyView != null) {
            bodyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Register the view used for each individual asset.
        layoutView.setHeadlineView(headlineView);
        layoutView.setMediaView(mediaView);
        layoutView.setCallToActionView(callToActionView);
        // Icon and body views are not registered as asset views; they are only filled with content
        // below.
        layoutView.setAdvertiserView(advertiserView);

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (this.mNativeAd != null) {
            if (headlineView != null) {
                headlineView.setText(this.mNativeAd.getHeadline());
            }
            if (bodyView != null) {
                bodyView.setText(this.mNativeAd.getBody());
            }
            if (callToActionView != null) {
                callToActionView.setText(this.mNativeAd.getCallToAction());
            }
            // Media is attached only when the ad has media content and the layout has a media
            // view; the image is cropped to fill the view.
            if (this.mNativeAd.getMediaContent() != null && mediaView != null) {
                mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaView.setMediaContent(this.mNativeAd.getMediaContent());
            }
            if (iconView != null) {
                // The icon view is hidden when the ad has no icon, so an empty slot does not show.
                if (this.mNativeAd.getIcon() == null) {
                    iconView.setVisibility(View.GONE);
                } else {
                    iconView.setImageDrawable(this.mNativeAd.getIcon().getDrawable());
                    iconView.setVisibility(View.VISIBLE);
                }
            }
            if (advertiserView != null) {
                // Advertiser text is filled only for one mediation source; for any other source
                // the view keeps whatever text the layout gives it.
                if (TextUtils.equals(this.getEVLAdMediationSource(), "Yandex")) {
                    advertiserView.setText(this.mNativeAd.getAdvertiser());
                }
                // Only the big layout hides the advertiser view when its text ends up empty; other
                // layouts leave its visibility as inflated.
                if (layoutRes == R.layout.adc_native_go_custom_big) {
                    advertiserView.setVisibility(TextUtils.isEmpty(advertiserView.getText().toString()) ? View.GONE : View.VISIBLE);
                }
            }
            // Assign native ad object to the native view.
            layoutView.setNativeAd(this.mNativeAd);
        }
        // Any earlier content is removed so the container holds exactly one ad layout.
        this.mAdView.removeAllViews();
        this.mAdView.addView(layoutView);
        // The container is handed the call-to-action and headline views, either of which may be
        // null if the layout lacks them.
        this.mAdView.setCtaBt(callToActionView);
        this.mAdView.setTvNativeTitle(headlineView);
        this.updateViewIfRTL(context, layoutView);
    }

    @Override
    public void startLoad(@Nullable final Activity context) {
        Context ctx;
        // For the "GM" source the loader prefers the main activity from AppAdUtils, then the
        // activity passed in, then the main context; all other sources use the main context.
        if ("GM".equals(this.mAdPlacement.getAdSource())) {
            ctx = AppAdUtils.getInstance().getMainActivity();
            if (ctx == null) {
                ctx = context == null ? AppThread.getMainContext() : context;
            }
        } else {
            ctx = AppThread.getMainContext();
        }
        this.mAdLoader = new AdLoader.Builder(ctx, this.mAdPlacement.getPlacementId())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The ad is stored before success is notified, so code reached by the
                        // notification can already read it through the getters and renderNative.
                        mNativeAd = nativeAd;
                        notifyAdLoaded(AdResponse.success(GoNativeAd.this));
                        // Paid-event reporting is attached only after the success notification has
                        // gone out.
                        mNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                GoAdPaidEventManager.onPaidEventImpl(GoNativeAd.this, adValue);
                            }
                        });
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Clicks and impressions are forwarded only while an event listener is
                        // set; onDestroy clears it.
                        if (mEventListener != null) {
                            mEventListener.onClick();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // Called when the user is about to return
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Load failures pass the SDK error code and message on to notifyAdError
                        // with the flag set to true.
                        notifyAdError(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        super.onAdImpression();
                        if (mEventListener != null) {
                            mEventListener.onShow();
                        }
                    }
                })
                .build();
        this.mAdLoader.loadAd(new AdRequest.Builder().build());
    }
}
