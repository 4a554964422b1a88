// Stand-in for UMP's ConsentForm (com.google.android.ump.ConsentForm): its dismissal listener.
package com.google.android.ump;

import androidx.annotation.Nullable;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(@Nullable FormError formError);
    }
}
