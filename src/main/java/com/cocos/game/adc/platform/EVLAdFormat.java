/*
 * Lists the ad format names as string constants. @StringDef lets lint check that annotated String
 * values are one of them, and the annotation does not exist at runtime.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef(value = {
        EVLAdFormat.BANNER,
        EVLAdFormat.MREC,
        EVLAdFormat.APP_OPEN,
        EVLAdFormat.NATIVE,
        EVLAdFormat.INTERSTITIAL,
        EVLAdFormat.REWARDED,
        EVLAdFormat.REWARDED_INTERSTITIAL,
})
@Retention(RetentionPolicy.SOURCE)
public @interface EVLAdFormat {

    String BANNER = "Banner";

    String MREC = "Mrec";

    String APP_OPEN = "Appopen";

    String NATIVE = "Native";

    String INTERSTITIAL = "Interstitial";

    String REWARDED = "Rewarded";

    // This value contains a space, so it must match exactly, including the space, when compared.
    String REWARDED_INTERSTITIAL = "Rewarded Interstitial";
}
