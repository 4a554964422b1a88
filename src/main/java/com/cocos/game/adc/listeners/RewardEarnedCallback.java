/*
 * Callback for rewarded ads: subclasses must handle the reward result and a failed trigger, while
 * show, click, close and show-failure events are optional no-ops that take a parameter map.
 */
package com.cocos.game.adc.listeners;

import java.util.HashMap;

/**
 * 激励广告回调。onRewardEarned 每次展示回调一次：获得奖励为 true，未获得奖励就关闭为 false。
 */
public abstract class RewardEarnedCallback {

    public abstract void onRewardEarned(boolean isEarnedReward);

    /**
     * 广告没有加载成功（或流程没有启动）
     */
    public abstract void onTriggerFailed();

    public void onAdShow(HashMap<String, Object> params) {
    }

    public void onAdClicked(HashMap<String, Object> params) {
    }

    public void onAdClosed(HashMap<String, Object> params) {
    }

    public void onAdShowFailed(HashMap<String, Object> params) {
    }
}
