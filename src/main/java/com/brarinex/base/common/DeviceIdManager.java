/*
 * Lazily created singleton that supplies a device ID kept in preferences. init must run before
 * getDeviceId, which otherwise returns null. init makes the cache directory, then reuses the
 * stored ID or creates a new one and stores it.
 */
package com.brarinex.base.common;

import android.text.TextUtils;

import com.brarinex.base.util.AppCommonUtil;
import com.brarinex.base.util.PathUtil;
import com.brarinex.base.util.PreferencesHelper;

import java.io.File;

public class DeviceIdManager {
    private String deviceId;

    private DeviceIdManager() {

    }

    private static class SingletonHolder {
        private static final DeviceIdManager INSTANCE = new DeviceIdManager();
    }

    public static DeviceIdManager getInstance() {
        return DeviceIdManager.SingletonHolder.INSTANCE;
    }

    private void createCacheDir(){
        String cachePath = PathUtil.getCacheDir();
        File fCache = new File(cachePath);
        if (!fCache.exists()){
            fCache.mkdirs();
        }
    }

    private void initDeviceId() {
        createCacheDir();
        deviceId = PreferencesHelper.getString("key_sdk_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            return;
        }
        // A fresh ID is newDeviceCode with every hyphen removed, passed through md5Of16 and saved,
        // so later runs take the early return with the stored value.
        String str = AppCommonUtil.newDeviceCode().replace("-", "");
        deviceId = AppCommonUtil.md5Of16(str);
        PreferencesHelper.putString("key_sdk_device_id", deviceId);
    }

    public String getDeviceId(){
        return deviceId;
    }

    public void init() {
        initDeviceId();
    }
}
