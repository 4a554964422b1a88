/*
 * Shows the system splash screen, then decides when to hand off to AppActivity. When
 * VPNCheckUtil.isVPN or Util.isMccChinaOrNone is true it skips consent. Otherwise it asks
 * GoogleMobileAdsConsentManager to gather consent, and hands off when the callback completes, or
 * at once if ads can already be requested. Every hand-off goes through gotoAppActivity. That
 * method waits for GameApplication's Facebook-initialised flag, records the consent flags, starts
 * AppActivity with the launching intent and finishes.
 */
package com.cocos.game;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.cocos.game.adc.util.GoogleMobileAdsConsentManager;
import com.cocos.game.util.Util;
import com.cocos.game.util.VPNCheckUtil;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";

    public static final String INTENT_FCM_TYPE = "intent_fcm_type";

    public static final String INTENT_NOTIFICATION_DATA = "intent_notification_data";

    /**
     * Assigned in onCreate before any path that reads it, so dealAdjustWithUMP can call it without
     * a null check.
     */
    private GoogleMobileAdsConsentManager umpManager;
    /**
     * Stays null when consent is skipped or succeeds, so the flags then come from the consent
     * status alone.
     */
    private FormError formError;
    /**
     * Holds the single deferred retry registered with GameApplication; a non-null value means a
     * listener is already queued, so repeated early calls add no duplicates.
     */
    private Runnable runnable;
    /**
     * Guards against starting AppActivity twice, since both onCreate and the consent callback can
     * call gotoAppActivity.
     */
    private boolean hasJumped;

    /**
     * Writes the eea, ad_personalization and ad_user_data strings into umpEEAFlags at indexes 0, 1
     * and 2 in that order. For example, REQUIRED with no form available gives eea "1",
     * personalization "0" and user data "1".
     */
    private void dealAdjustWithUMP() {
        int status = umpManager.getConsentStatus();
        String eeaFlag = "0";
        String personalizationFlag = "0";
        String userDataFlag = "0";
        // Map the UMP consent state to the Google DMA flags; a form error leaves all flags at "0"
        if (formError == null) {
            if (status == ConsentInformation.ConsentStatus.UNKNOWN ||
                    status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                personalizationFlag = "1";
                userDataFlag = "1";
            } else if (status == ConsentInformation.ConsentStatus.OBTAINED) {
                personalizationFlag = "1";
                userDataFlag = "1";
                eeaFlag = "1";
            } else if (status == ConsentInformation.ConsentStatus.REQUIRED) {
                if (umpManager.isConsentFormAvailable()) {
                    personalizationFlag = "1";
                }
                userDataFlag = "1";
                eeaFlag = "1";
            }
        }

        GameApplication.umpEEAFlags[0] = eeaFlag;
        GameApplication.umpEEAFlags[1] = personalizationFlag;
        GameApplication.umpEEAFlags[2] = userDataFlag;

        // The GameApplication array is always written, but Adjust only receives the flags when
        // Util allows it.
        if (Util.isShouldSupportAdjust()) {
            AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", eeaFlag);
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", personalizationFlag);
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", userDataFlag);
            Adjust.trackThirdPartySharing(adjustThirdPartySharing);
        }
    }

    private void gotoAppActivity() {
        // Returning here leaves the splash on screen; the stored lambda calls this method again
        // once Facebook initialisation is signalled.
        if (!GameApplication.isFacebookInited) {
            if (runnable == null) {
                runnable = () -> gotoAppActivity();
                GameApplication.addWaitForFacebookInitedListener(runnable);
            }
            return;
        }

        // getIntent returns the latest intent stored by onNewIntent, so the newest launch data is
        // what gets forwarded.
        Intent intent = getIntent();
        if (hasJumped) {
            return;
        }
        // The flag is set before the consent flags are recorded and the activity is started, so
        // any later call returns at the check above.
        hasJumped = true;
        dealAdjustWithUMP();
        if (intent == null) {
            intent = new Intent(SplashActivity.this, AppActivity.class);
        } else {
            // Retargeting the launching intent keeps its action, data and extras, such as the keys
            // named by INTENT_FCM_TYPE and INTENT_NOTIFICATION_DATA.
            intent.setClass(SplashActivity.this, AppActivity.class);
        }
        startActivitySafely(SplashActivity.this, intent);
        // Removes the splash from the back stack so Back from AppActivity does not return here.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate, as the androidx splash screen API requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        umpManager = GoogleMobileAdsConsentManager.getInstance(this);

        // Both these cases skip consent entirely, so formError stays null and flags follow the
        // manager's stored status.
        if (VPNCheckUtil.isVPN() || Util.isMccChinaOrNone()) {
            gotoAppActivity();
        } else {
            umpManager.gatherConsent(this, new GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener() {
                @Override
                public void consentGatheringComplete(@Nullable FormError err) {
                    // The callback can arrive after the activity has finished; ignoring it avoids
                    // starting AppActivity from a dead activity.
                    if (SplashActivity.this.isFinishing() || SplashActivity.this.isDestroyed()) {
                        return;
                    }

                    SplashActivity.this.formError = err;
                    gotoAppActivity();
                }
            });

            // If consent from an earlier session already permits ad requests, the hand-off does
            // not wait for the callback; hasJumped then makes any later call a no-op.
            if (umpManager.canRequestAds()) {
                gotoAppActivity();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so a later gotoAppActivity forwards it instead of the original
        // launch intent.
        setIntent(intent);
    }

    /**
     * A null intent is ignored; otherwise the intent is passed to BrandSafetyUtils.detectAdClick
     * with the package string before the activity starts.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Every touch is reported to DetectTouchUtils before normal dispatch; the dispatch result
        // is returned unchanged.
        DetectTouchUtils.activityOnTouch("com.chukong.cocosplay", me);
        return super.dispatchTouchEvent(me);
    }
}
