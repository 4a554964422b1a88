package com.cocos.game.adc.listeners;

/**
 * 广告 SDK 初始化结果回调，失败时 errString 为错误信息。
 */
public interface OnInitializationListener {

    void onInitialized(boolean success, String errString);
}
