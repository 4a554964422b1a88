/*
 * Events of a shown ad: show, click, close, earned reward, and a show failure with code and
 * message.
 */
package com.cocos.game.adc.request;

/**
 * 广告展示过程中的事件，由各平台广告类回调。
 */
public interface AdEventListener {

    void onShow();

    void onClick();

    void onClose();

    void onEarnReward();

    void onShowFailed(int errCode, String msg);
}
