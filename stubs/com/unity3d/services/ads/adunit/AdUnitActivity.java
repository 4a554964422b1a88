// Stand-in for Unity Ads's ad activity (com.unity3d.services.ads.adunit.AdUnitActivity); a plain screen.
package com.unity3d.services.ads.adunit;

public class AdUnitActivity extends android.app.Activity {
}
