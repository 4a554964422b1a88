/*
 * Decides whether the network is usable and reports the result to a NetworkMonitor callback. With
 * no network it reports disconnected at once, and when Util.isMccChinaOrNone returns true it
 * reports connected without testing. Otherwise it runs up to two HTTPS GETs against a fixed host
 * on an IO thread and reports the result on the Android main thread. Starting a new diagnosis
 * disposes the previous subscription, so only the latest one reports.
 */
package com.cocos.game.util;

import com.cocos.game.NetworkMonitor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkDiagnosisHelper {
    public static final String TAG = "NetworkDiagnosisHelper";
    private final static int TRY_COUNT = 2;
    /**
     * Created lazily on the first test with double-checked locking, and volatile makes the fully
     * built client visible to other threads.
     */
    private static volatile OkHttpClient mOkHttpClient = null;
    private static final Object LOCK = new Object();
    private static final String HOST = "api.boomplaymusic.com";


    private static Disposable disposable = null;

    private static boolean doHttpTest() {
        for (int i = 0; i < TRY_COUNT; i++) {
            Response response = null;
            try {
                // Any 2xx status ends the loop as a success. A non-2xx status or an IOException
                // moves on to the next attempt, and the response is closed in finally either way.
                Request.Builder requestBuilder = new Request.Builder().url("https://" + HOST + "/check.do");
                // Asks for the connection to be closed after the reply, so a later attempt does
                // not reuse it.
                requestBuilder.addHeader("Connection", "close");
                final Request request = requestBuilder
                        .get()
                        .build();
                response = mOkHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    return true;
                }
            } catch (IOException e) {
                // eat it
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        return false;
    }

    private static void initOkClient() {
        if (mOkHttpClient == null) {
            synchronized (LOCK) {
                if (mOkHttpClient == null) {
                    mOkHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(false)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .writeTimeout(5, TimeUnit.SECONDS)
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    public static void startNetworkDiagnose(final NetworkMonitor.NetworkStatusCallbackImpl callback, final boolean hasNetwork) {
        if (callback == null) {return;}
        if (!hasNetwork) {
                callback.onDisconnected();
                return;
        }


        if (Util.isMccChinaOrNone()) {
            callback.onConnected();
            return;
        }

        // Disposing drops the older diagnosis, so its result is not delivered after this one
        // starts.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                initOkClient();
                boolean result = doHttpTest();
                // Only onNext is emitted, never onComplete, so the subscription lasts until the
                // next diagnosis disposes it.
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                if ((Boolean) result) {
                    callback.onConnected();
                } else {
                    callback.onDisconnected();
                }
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object throwable) {
                callback.onConnected();
            }
        });
    }

    private static volatile boolean isSetSelfDNS = false;
    public static void setSelfDNS() {
        // Currently does nothing.
    }
}
