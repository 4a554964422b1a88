// Stand-in for the AdMob network adapter (com.google.ads.mediation.admob.AdMobAdapter), named in requests' extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
