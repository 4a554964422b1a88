/*
 * Runs a request through the inherited RequestExecutor steps, and asynchronous outcomes reach the
 * stored callback through HttpUtils.runOnMainThread. Both paths call prepareRawCall first and stop
 * with an error result if it throws. After that, syncExec calls executeRequest and asyncExec calls
 * enqueueCall. It differs from a plain network run only in the handleNotModified override and the
 * post-check in syncExec, and both of these consult getCache.
 */
package com.brarinex.base.net.ex.executor;

import com.brarinex.base.net.ex.callback.Callback;
import com.brarinex.base.net.ex.exception.CacheException;
import com.brarinex.base.net.ex.model.CacheEntry;
import com.brarinex.base.net.ex.model.HttpResult;
import com.brarinex.base.net.ex.request.base.RequestBase;
import com.brarinex.base.net.ex.util.HttpUtils;

import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Executor in which a 304 answer is served from the cached copy, and turned into a CacheException
 * result only when no cached copy is found for the key.
 */
public class CacheFallbackExecutor<T> extends RequestExecutor<T> {
    public CacheFallbackExecutor(RequestBase<T, ? extends RequestBase> request) {
        super(request);
    }

    @Override
    public HttpResult<T> syncExec() {
        try {
            prepareRawCall();
        } catch (Throwable throwable) {
            // A failure while preparing yields a result not marked as from cache, with the current
            // responseCode, no data and the thrown error.
            return HttpResult.of(false, responseCode, null, throwable);
        }
        HttpResult<T> result = executeRequest();
        // A cached 304 result keeps its data, and is marked with a CacheException naming the cache
        // key only when no cached copy is found.
        if(result.isFromCache() && result.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED && getCache() == null){
            result = HttpResult.of(true, responseCode, result.getData(), CacheException.NULL_AND_304(request.getCacheKey()));
        }
        return result;
    }

    @Override
    protected boolean handleNotModified(Call call, Response response) {
        // Any non-304 response is left unhandled here; both 304 branches return true after
        // scheduling the callback.
        if (response.code() != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return false;
        }
        // a 304 answer is served from the cached copy, or reported as a cache error without one
        CacheEntry<T> cacheEntry = getCache();
        if (cacheEntry != null) {
            notifySuccess(HttpResult.of(true, responseCode, cacheEntry.getData(), null));
            return true;
        }
        // Without a cached copy, the error result carries the call, the response and the cache-key
        // message, and onError is followed by onFinish.
        final HttpResult<T> result = HttpResult.of(true, call, response, CacheException.NULL_AND_304(request.getCacheKey()));
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(result);
                callback.onFinish();
            }
        });
        return true;
    }


    @Override
    protected void notifySuccess(final HttpResult<T> result) {
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                    callback.onFinish();
                }
            }
        });
    }

    @Override
    protected void notifyError(final HttpResult<T> result) {
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(result);
                    callback.onFinish();
                }
            }
        });
    }

    @Override
    public void asyncExec(final Callback<T> callback) {
        // The callback is stored before the Runnable is handed off, so the Runnable and the later
        // notify methods read the same field. onStart runs before the call is prepared.
        this.callback = callback;
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (CacheFallbackExecutor.this.callback != null) {
                    CacheFallbackExecutor.this.callback.onStart(request);
                }
                try{
                    prepareRawCall();
                }catch (Throwable e){
                    // On a preparation failure the callback gets onError and then onFinish, and
                    // enqueueCall is skipped.
                    HttpResult<T> re = HttpResult.of(false, responseCode, null, e);
                    if (CacheFallbackExecutor.this.callback != null) {
                        CacheFallbackExecutor.this.callback.onError(re);
                        CacheFallbackExecutor.this.callback.onFinish();
                    }
                    return;
                }
                enqueueCall();
            }
        });
    }
}
