/*
 * Runs a request straight over the network through the inherited RequestExecutor steps, with no
 * cache handling of its own. syncExec returns the executeRequest result directly. asyncExec stores
 * the callback, then inside HttpUtils.runOnMainThread calls onStart, prepares the call and
 * enqueues it. Results reach the callback as onSuccess or onError, each followed by onFinish, and
 * are dropped when no callback is set.
 */
package com.brarinex.base.net.ex.executor;

import com.brarinex.base.net.ex.callback.Callback;
import com.brarinex.base.net.ex.model.HttpResult;
import com.brarinex.base.net.ex.request.base.RequestBase;
import com.brarinex.base.net.ex.util.HttpUtils;

public class NetworkExecutor<T> extends RequestExecutor<T> {

    public NetworkExecutor(RequestBase<T, ? extends RequestBase> request) {
        super(request);
    }

    @Override
    public HttpResult<T> syncExec() {
        try {
            prepareRawCall();
        } catch (Throwable throwable) {
            // If prepareRawCall throws, the error becomes a non-cache result with the current
            // responseCode and no data instead of propagating.
            return HttpResult.of(false, responseCode, null, throwable);
        }
        return executeRequest();
    }

    @Override
    public void asyncExec(final Callback<T> callback) {
        this.callback = callback;
        HttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (NetworkExecutor.this.callback != null) {
                    NetworkExecutor.this.callback.onStart(request);
                }
                try{
                    prepareRawCall();
                }catch (Throwable e){
                    // A preparation error ends the run here with onError and then onFinish, so
                    // enqueueCall never runs for it.
                    HttpResult<T> re = HttpResult.of(false, responseCode, null, e);
                    if (NetworkExecutor.this.callback != null) {
                        NetworkExecutor.this.callback.onError(re);
                        NetworkExecutor.this.callback.onFinish();
                    }
                    return;
                }
                enqueueCall();
            }
        });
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
}
