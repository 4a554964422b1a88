/*
 * Contract for running a request synchronously or with a callback, cancelling it, preparing the
 * OkHttp call, and reading or saving a typed cache entry.
 */
package com.brarinex.base.net.ex.executor;

import com.brarinex.base.net.ex.callback.Callback;
import com.brarinex.base.net.ex.exception.HttpException;
import com.brarinex.base.net.ex.model.CacheEntry;
import com.brarinex.base.net.ex.model.HttpResult;

import okhttp3.Call;
import okhttp3.Headers;

public interface CacheExecutor<T> {
    void asyncExec(Callback<T> callback);

    void cancel();

    CacheEntry<T> getCache();

    Call prepareRawCall() throws HttpException;

    void saveCache(Headers headers, T body);

    HttpResult<T> syncExec();
}
