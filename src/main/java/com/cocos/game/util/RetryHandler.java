/*
 * Acts as the OkHttp callback for one request and sends that request again after a fixed delay, up
 * to a set number of times. The final outcome goes to one of two caller-supplied interfaces.
 * Network failures and non-2xx responses use up the same retry count. The same instance is the
 * callback of every attempt, so each RetryHandler serves a single request.
 */
package com.cocos.game.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.Response;

public class RetryHandler implements Callback {
    private static final String TAG = "RetryHandler";

    private final OkHttpClient client;
    private final Request request;
    /**
     * Retries left, lowered before each retry; with maxRetries 2 the request is tried at most
     * three times.
     */
    private int retryCount;
    private final ResponseHandler responseHandler;
    private final FailureHandler failureHandler;
    private final long retryDelay;
    private final Handler handler;

    public interface ResponseHandler {
        void handleResponse(String responseString);
    }

    public interface FailureHandler {
        void handleFailure(IOException e);
    }

    public RetryHandler(OkHttpClient client, Request request, int maxRetries, ResponseHandler responseHandler, FailureHandler failureHandler, long retryDelay) {
        this.client = client;
        this.request = request;
        this.retryCount = maxRetries;
        this.responseHandler = responseHandler;
        this.failureHandler = failureHandler;
        this.retryDelay = retryDelay;
        // Each instance starts its own thread to schedule delayed retries. The thread is quit once
        // the request has ended, with its response or its failure.
        HandlerThread handlerThread = new HandlerThread("RetryHandlerThread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    private void retry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new call is made from the same request, because an OkHttp call can be executed
                // only once.
                client.newCall(request).enqueue(RetryHandler.this);
            }
        }, retryDelay);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (retryCount > 0) {
            retryCount--;
            retry();
        } else {
            handler.getLooper().quitSafely();
            // handleFailure runs on the OkHttp callback thread, not on the handler thread.
            failureHandler.handleFailure(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A response that fails this check is closed and retried while retries remain. After the
        // last retry it goes to failureHandler.
        if (!response.isSuccessful() && retryCount > 0) {
            response.close();
            retryCount--;
            retry();
        } else {
            handler.getLooper().quitSafely();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, and the handler gets the text on
                // the OkHttp callback thread.
                String responseString = response.body().string();
                responseHandler.handleResponse(responseString);
            } else {
                response.close();
                failureHandler.handleFailure(new IOException(new StringBuilder().append("Unexpected code ").append(response).toString()));
            }
        }
    }
}
