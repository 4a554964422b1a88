/*
 * Process-wide holder of the OkHttp client and the request defaults. init must run first: it
 * stores the context, binds a Handler to the main Looper, resets retry count to 0, cache max age
 * to -1 and cache mode to NO_CACHE, and builds the client. The static factories create GET and
 * POST requests and wrap a request in a CallImpl without touching instance state.
 */
package com.brarinex.base.net.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarinex.base.net.ex.http.Call;
import com.brarinex.base.net.ex.model.HeaderStore;
import com.brarinex.base.net.ex.model.RetryPolicy;
import com.brarinex.base.net.ex.util.SslUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ExHttpClient {
    private static class SingletonHolder {
        private static final ExHttpClient INSTANCE = new ExHttpClient();
    }

    public static ExHttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OkHttpClient.Builder newClientBuilder(){
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // getTimeout is fixed at 30000, so read, write and connect each time out after 30 seconds.
        httpClientBuilder.readTimeout(getTimeout(), TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(getTimeout(), TimeUnit.MILLISECONDS);
        httpClientBuilder.connectTimeout(getTimeout(), TimeUnit.MILLISECONDS);
        SslUtils.SslConfig sslConfig = SslUtils.createSslConfig();
        httpClientBuilder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        httpClientBuilder.hostnameVerifier(new SslUtils.AppHostnameVerifier());
        return httpClientBuilder;
    }

    /**
     * A caller-supplied builder keeps its own timeouts and TLS settings. Only the default builder
     * gets the 30-second timeouts and the SslUtils configuration, while both paths get the header
     * interceptor.
     */
    private OkHttpClient buildClient(OkHttpClient.Builder builder){
        if (builder==null) builder = newClientBuilder();
        addInterceptors(builder);
        return builder.build();
    }

    private void addInterceptors(OkHttpClient.Builder builder) {
        builder.addInterceptor(new com.brarinex.base.net.ex.interceptor.HeaderInterceptor());
    }

    private int retryCount;
    private long cacheMaxAge;
    private com.brarinex.base.net.ex.model.CacheMode cacheMode;
    private RetryPolicy retryPolicy;
    private HeaderStore headerStore;

    private OkHttpClient okHttpClient;

    private Handler mainHandler;
    private Context appContext;

    private ExHttpClient() {
    }

    public void init(Context ctx){
        init(ctx,null);
    }

    /**
     * Calling init again replaces the context, handler and client and resets the three defaults.
     */
    public void init(Context ctx, OkHttpClient.Builder builder) {
        appContext = ctx;
        mainHandler = new Handler(Looper.getMainLooper());
        retryCount = 0;
        cacheMaxAge = -1;
        cacheMode = com.brarinex.base.net.ex.model.CacheMode.NO_CACHE;
        okHttpClient = buildClient(builder);
    }

    public static <T> com.brarinex.base.net.ex.request.PostRequest<T> postRequest(String url, String TAG ) {
        return new com.brarinex.base.net.ex.request.PostRequest<T>(url, TAG);
    }

    public static <T> com.brarinex.base.net.ex.request.GetRequest<T> getRequest(String url,String TAG) {
        return new com.brarinex.base.net.ex.request.GetRequest<T>(url, TAG);
    }

    public static <T, R extends com.brarinex.base.net.ex.request.base.RequestBase> Call<T> newCall(com.brarinex.base.net.ex.request.base.RequestBase<T, R> request) {
        return new com.brarinex.base.net.ex.http.CallImpl<T>(request);
    }
    public long getCacheMaxAge() {
        return cacheMaxAge;
    }

    public com.brarinex.base.net.ex.model.CacheMode getCacheMode() {
        return cacheMode;
    }

    public HeaderStore getHeaderStore() {
        return headerStore;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Fails with NullPointerException until init has built the client, rather than returning null.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            throw new NullPointerException("please call ExOkHttp.getInstance().setOkHttpClient() first in application!");
        }
        return okHttpClient;
    }
    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeout() {
        return 30000;
    }

}
