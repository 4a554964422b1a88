package com.cocos.game.fcm;

import android.text.TextUtils;

import com.cocos.game.util.AppUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * One push (or client-built) notification, read from the message's data map. Serializable so it
 * travels in the notification's tap intent (SplashActivity.INTENT_NOTIFICATION_DATA) to
 * AppActivity.
 */
public class FCMData implements Serializable {
    private static final long serialVersionUID = 1L;

    // 推送 data 中的字段名
    public static final String KEY_ACTIVITY_TYPE = "activityType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";
    public static final String KEY_BUTTON = "button";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_IMAGE_TYPE = "imageType";
    public static final String KEY_VERSION = "version";
    public static final String KEY_SILENT = "silent";

    /** 活动/推送类型，用于统计 */
    private final String activityType;
    private final String title;
    private final String body;
    /** 按钮文案，为空时不显示按钮 */
    private final String button;
    /** 图片地址 */
    private final String image;
    /** "1" 或空：无图；"3"：大图；其他：小封面 */
    private final String imageType;
    /** 支持的最低版本号（versionCode），为空表示所有版本 */
    private final String version;
    /** "1"/"true"：静默消息，不展示 */
    private final String silent;

    /**
     * Missing keys read as null.
     */
    public FCMData(Map<String, String> data) {
        this.activityType = data.get(KEY_ACTIVITY_TYPE);
        this.title = data.get(KEY_TITLE);
        this.body = data.get(KEY_BODY);
        this.button = data.get(KEY_BUTTON);
        this.image = data.get(KEY_IMAGE);
        this.imageType = data.get(KEY_IMAGE_TYPE);
        this.version = data.get(KEY_VERSION);
        this.silent = data.get(KEY_SILENT);
    }

    public String getActivityType() {
        return activityType;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getButton() {
        return button;
    }

    public String getImage() {
        return image;
    }

    public String getImageType() {
        return imageType;
    }

    public String getVersion() {
        return version;
    }

    /**
     * True when no minimum version is given, or when this app's versionCode is at least that
     * version. A version that is not a number is ignored (true). Example: version "120" with
     * versionCode 118 gives false.
     */
    public boolean isSupportVersion() {
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        try {
            return AppUtils.getVersionCode() >= Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * A silent message only carries data and must not be shown.
     */
    public boolean isSilentFCMMessage() {
        return "1".equals(silent) || "true".equalsIgnoreCase(silent);
    }
}
