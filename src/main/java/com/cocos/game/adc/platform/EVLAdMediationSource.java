/*
 * Lists the mediation source names as string constants. @StringDef tells lint which values
 * annotated String parameters accept. CHARTBOOST and YANDEX are declared but not included in that
 * list, so lint does not accept them where the annotation applies. Source retention means nothing
 * of the annotation reaches runtime.
 */
package com.cocos.game.adc.platform;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef(value = {
        EVLAdMediationSource.ADMOB,
        EVLAdMediationSource.ADCOLONY,
        EVLAdMediationSource.AD_MANAGER,
        EVLAdMediationSource.BIDMACHINE,
        EVLAdMediationSource.BIGO,
        EVLAdMediationSource.DT_EXCHANGE,
        EVLAdMediationSource.FAN,
        EVLAdMediationSource.INMOBI,
        EVLAdMediationSource.IRONSOURCE,
        EVLAdMediationSource.LINE,
        EVLAdMediationSource.APPLOVIN,
        EVLAdMediationSource.MINTEGRAL,
        EVLAdMediationSource.PANGLE,
        EVLAdMediationSource.SMAATO,
        EVLAdMediationSource.UNITY,
        EVLAdMediationSource.VERVE_GROUP,
        EVLAdMediationSource.VK,
        EVLAdMediationSource.VUNGLE,
        EVLAdMediationSource.YSO,
})
@Retention(RetentionPolicy.SOURCE)
public @interface EVLAdMediationSource {

    String ADMOB = "Admob";

    String ADCOLONY = "Adcolony";

    // This value contains a space, and string matches are exact.
    String AD_MANAGER = "Ad Manager";

    /**
     * BidMachine
     */
    String BIDMACHINE = "bidmachine";

    String BIGO = "Bigo";

    String CHARTBOOST = "Chartboost";

    String DT_EXCHANGE = "DT Exchange";

    String FAN = "FAN";

    String INMOBI = "Inmobi";

    String IRONSOURCE = "IronSource";

    String LINE = "Line";

    String APPLOVIN = "Applovin";

    String MINTEGRAL = "Mintegral";

    String PANGLE = "Pangle";

    String SMAATO = "Smaato";

    String UNITY = "Unity";

    String VERVE_GROUP = "Verve Group";

    String VK = "VK";

    String VUNGLE = "Vungle";

    String YSO = "YSO";

    String YANDEX = "Yandex";
}
