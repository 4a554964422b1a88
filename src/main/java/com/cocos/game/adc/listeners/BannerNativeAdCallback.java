/*
 * Receives banner or native ad events; subclasses must handle clicks, while show handling is
 * optional.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

public abstract class BannerNativeAdCallback {

    public void onAdShow(HashMap<String, Object> params) {
    }

    public abstract void onAdClick(HashMap<String, Object> params);
}
