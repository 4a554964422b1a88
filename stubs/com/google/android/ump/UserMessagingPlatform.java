// Stand-in for UMP (com.google.android.ump.UserMessagingPlatform): consent status by geography.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The device's geography (the request's debug geography when set, else deviceInEea) decides the
 * status: outside the EEA consent is NOT_REQUIRED; inside it is REQUIRED until the form is shown,
 * and the stand-in user then consents (OBTAINED). The status lasts for the process.
 */
public class UserMessagingPlatform {
    /** Stand-in setting: whether this device is in the EEA when no debug geography is set. */
    public static boolean deviceInEea = false;

    private static final State STATE = new State();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return STATE;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (STATE.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        post(() -> {
            // No form appears: the dismissal comes one main-thread turn later with consent already
            // OBTAINED, while UMP shows a form and the user's choice sets the status.
            STATE.status = ConsentInformation.ConsentStatus.OBTAINED;
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (STATE.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required."));
            return;
        }
        // The stand-in user keeps their consent.
        post(() -> listener.onConsentFormDismissed(null));
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static final class State implements ConsentInformation {
        private volatile int status = ConsentStatus.UNKNOWN;
        private volatile boolean inEea;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            ConsentDebugSettings debug = params == null ? null : params.getConsentDebugSettings();
            int geography = debug == null ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED : debug.getDebugGeography();
            boolean eea = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED
                    ? deviceInEea : geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            // The update always answers on a later main-thread turn and never calls onFailure,
            // while UMP reports failures such as a network error through it.
            post(() -> {
                inEea = eea;
                if (!eea) {
                    status = ConsentStatus.NOT_REQUIRED;
                } else if (status != ConsentStatus.OBTAINED) {
                    status = ConsentStatus.REQUIRED;
                }
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return inEea;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            if (status == ConsentStatus.UNKNOWN) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
            inEea = false;
        }
    }
}
