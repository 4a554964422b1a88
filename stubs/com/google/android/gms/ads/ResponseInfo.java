// Stand-in for Google Mobile Ads' ResponseInfo (com.google.android.gms.ads.ResponseInfo).
package com.google.android.gms.ads;

/**
 * Lacks the SDK's per-adapter responses and response extras.
 */
public class ResponseInfo {
    private final String mediationAdapterClassName;
    private final String responseId;

    ResponseInfo(String mediationAdapterClassName, String responseId) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseId = responseId;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public String getResponseId() {
        return responseId;
    }
}
