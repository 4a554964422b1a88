/*
 * A single callback that hands each ad tracking event key and its parameters onward.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

/**
 * 广告埋点事件（展示、点击、收益及收益阈值事件）转发给应用层上报。
 */
public interface OnThunderTrackListener {

    void onTrack(String key, HashMap<String, Object> params);
}
