// Stand-in for the AppLovin MAX adapter error (only AD_NOT_READY is used).
package com.applovin.mediation.adapter;

import com.applovin.impl.mediation.MaxErrorImpl;

public class MaxAdapterError extends MaxErrorImpl {

    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5205, "Ad Not Ready");

    public MaxAdapterError(int code, String message) {
        super(code, message);
    }
}
