/*
 * Holds process-wide app settings in static fields that callers set and read: the channel, the
 * debug flag and the gesture-back flag. It also reads the package name, version code and version
 * name through GameApplication.instance. Nothing is persisted, so the setters must run again in
 * each process, and until they do the getters return the field defaults.
 */
package com.cocos.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cocos.game.GameApplication;

public class AppUtils {
    private static boolean mEnableGestureBack = true;

    /**
     * getApkChannel returns this default until setApkChannel is called, and setApkChannel stores
     * whatever it is given, null included.
     */
    private static String mChannel = "google";

    private static boolean mDebug = false;

    private AppUtils() {
    }

    /**
     * 返回apk包的渠道标识
     */
    public static String getApkChannel() {
        return mChannel;
    }


    /**
     * 返回当前applicationID(包名)
     */
    public static String getApplicationID() {
        Context c = GameApplication.instance;
        // Before the application instance is set, an empty string comes back rather than a package
        // name.
        if (c == null) {
            return "";
        }
        return c.getPackageName();
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static boolean isEnableGestureBack() {
        return mEnableGestureBack;
    }

    /**
     * 返回当前版本号(int型)
     */
    public static int getVersionCode() {
        // Stays 0 when the package lookup throws NameNotFoundException, which is caught and
        // ignored.
        int versionCode = 0;
        try {
            Context c = GameApplication.instance;
            PackageInfo pInfo = c.getPackageManager()
                    .getPackageInfo(c.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 返回当前版本名称
     */
    public static String getVersionName() {
        // Stays empty when the lookup fails; otherwise it holds whatever versionName the package
        // reports.
        String versionName = "";
        try {
            Context c = GameApplication.instance;
            PackageInfo pInfo = c.getPackageManager()
                    .getPackageInfo(c.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 设置apk包的渠道编号
     */
    public static void setApkChannel(String channel) {
        mChannel = channel;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public static void setEnableGestureBack(boolean enableGestureBack) {
        mEnableGestureBack = enableGestureBack;
    }
}
