/*
 * Holds the library's own error codes with their messages, a per-instance error code and message
 * pair, and static lookups that classify SDK error codes as retryable or as network errors.
 */
package com.cocos.game.adc.request;

import android.util.SparseIntArray;

public class AdcError {
    /**
     * The library's own codes (-14 to -18 and -23) are not keys here, so canTryLoad returns -1 for
     * them.
     */
    private static final SparseIntArray retryErrorCodeMap = new SparseIntArray();
    public static final int ERROR_CODE_AD_SDK_NOT_INIT = -15;
    public static final String ERROR_MSG_AD_SDK_NOT_INIT = "SDK init not complete";

    public static final int ERROR_CODE_INVALID_AD_BEAN = -14;
    public static final String ERROR_MSG_INVALID_AD_BEAN = "Placement is invalid";

    public static final int ERROR_CODE_AD_ACTIVITY_CONTEXT = -17;
    public static final String ERROR_MSG_AD_ACTIVITY_CONTEXT = "requires an Activity context";

    public static final int ERROR_CODE_AD_LOAD_FAILED = -16;
    public static final String ERROR_MSG_AD_LOAD_FAILED = "ad load failed";

    public static final int ERROR_CODE_AD_MAX_EXISTING = -18;
    public static final String ERROR_MSG_AD_MAX_EXISTING = "MAX ad is existed";

    // Error codes that may be retried, mapped to their retry value
    static {
        retryErrorCodeMap.put(-1009, 30);
        retryErrorCodeMap.put(204, 30);
        retryErrorCodeMap.put(-5001, 30);
        retryErrorCodeMap.put(-5209, 30);
        retryErrorCodeMap.put(-5201, 30);
        retryErrorCodeMap.put(-1000, 30);
        retryErrorCodeMap.put(-1001, 30);
        retryErrorCodeMap.put(0, 30);
        retryErrorCodeMap.put(2, 30);
        retryErrorCodeMap.put(3, 50);
    }

    private int errorCode;
    private String errorMsg;

    public AdcError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Returns the mapped value, or -1 for an unlisted code: 3 gives 50, 204 gives 30, and -14
     * gives -1.
     */
    public static int canTryLoad(int errorCode) {
        return retryErrorCodeMap.get(errorCode, -1);
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * True only for -1000, -1001 and -1009, which also map to 30 in the retry table.
     */
    public static boolean isMAXNetworkErrorCode(int errorCode) {
        if (errorCode == -1000|| errorCode == -1001 || errorCode == -1009) {
            return true;
        } else {
            return false;
        }
    }

    public static final int ERROR_CODE_HAS_AD_SHOWING_ALREADY = -23;
}
