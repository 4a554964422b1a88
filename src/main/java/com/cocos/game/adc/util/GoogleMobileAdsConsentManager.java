/*
 * Wraps the UMP ConsentInformation in a lazily built singleton. The status queries pass straight
 * through to it. gatherConsent chains an info update and a form load-and-show, and both the
 * failure path and the form path end in the caller's listener.
 */
package com.cocos.game.adc.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * UMP（用户授权）封装：更新授权信息，需要时加载并展示授权表单。
 */
public class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation consentInformation;

    /**
     * 授权流程结束回调，成功时 error 为 null。
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(@Nullable FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Only the context of the first call is used, and later calls ignore theirs. synchronized
     * stops two threads from each building an instance.
     */
    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * 是否已经可以请求广告（已授权或不需要授权）
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * ConsentInformation.ConsentStatus 中的值
     */
    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public boolean isConsentFormAvailable() {
        return consentInformation.isConsentFormAvailable();
    }

    /**
     * 先更新授权信息，再在需要时加载并展示授权表单。更新失败或表单出错时把错误交给回调，否则回调 null。
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // Built with no options set, so the SDK's default request parameters apply.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        // On success the form step runs next, and the listener gets that step's error or null. On
        // failure the form step is skipped, and the listener gets the update error.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> {
                            // 授权已收集（或不需要授权）
                            onConsentGatheringCompleteListener.consentGatheringComplete(formError);
                        }),
                requestConsentError -> onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError));
    }
}
