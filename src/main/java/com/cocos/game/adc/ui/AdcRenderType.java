/*
 * Declares the allowed render-type codes as an int annotation, so fields and parameters can carry
 * a plain int yet be checked against this set.
 */
package com.cocos.game.adc.ui;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention means only lint checks the values; at run time any int passes.
 */
@IntDef(value = { // flag 取值范围
        AdcRenderType.REWARDED,
        AdcRenderType.INTERSTITIAL,
        AdcRenderType.OPEN,
        AdcRenderType.BANNER,
        AdcRenderType.REWARDED_INTERSTITIAL,
        AdcRenderType.MREC,
})
@Retention(RetentionPolicy.SOURCE)
public @interface AdcRenderType {

    /** 激励视频渲染 */
    int REWARDED = 8;

    /** 插屏渲染 */
    int INTERSTITIAL = 9;

    /** 开屏渲染 */
    int OPEN = 10;

    /** Banner渲染 */
    int BANNER = 11;

    /** 激励插屏渲染 */
    int REWARDED_INTERSTITIAL = 12;

    /** MREC渲染 */
    int MREC = 13;
}
