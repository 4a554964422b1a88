// Stand-in for Google Mobile Ads' MediationExtrasReceiver (com.google.android.gms.ads.mediation).
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
