/*
 * Checked exception for cache problems. Every constructor except the Throwable one builds its
 * message as "ExHttpClient CacheException:" plus a code, msg or response label.
 */
package com.brarinex.base.net.ex.exception;

import com.brarinex.base.net.client.ExHttpClient;
import com.brarinex.base.net.ex.model.HttpResult;

public class CacheException extends Exception {

    private HttpResult<?> response;

    /**
     * For key k the message reads: ExHttpClient CacheException: msg = the http response code is
     * 304, but the cache with cacheKey = k is null or expired.
     */
    public static CacheException NULL_AND_304(String key) {
        return new CacheException("the http response code is 304, but the cache with cacheKey = " + key + " is null or expired.");
    }

    public CacheException(Throwable throwable) {
        super(throwable);
    }

    public CacheException(int code) {
        super(ExHttpClient.class.getSimpleName() + " " + CacheException.class.getSimpleName() + ": code = " + code);
    }

    public CacheException(String msg) {
        super(ExHttpClient.class.getSimpleName() + " " + CacheException.class.getSimpleName() + ": msg = " + msg);
    }

    public CacheException(HttpResult<?> response) {
        super(ExHttpClient.class.getSimpleName() + " " + CacheException.class.getSimpleName() + ": response = " + response.toString());
        this.response = response;
    }
}
