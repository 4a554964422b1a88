// Stand-in for the Cocos engine's copy of OkHttp 3 (org.cocos2dx.okhttp3): hands on to the real OkHttp.
package org.cocos2dx.okhttp3;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class OkHttpClient {
    private static final AtomicInteger callsInFlight = new AtomicInteger();

    private final okhttp3.OkHttpClient real = new okhttp3.OkHttpClient();

    /** Enqueued calls whose callback has not yet returned, across all clients (the test host waits for them). */
    public static int callsInFlight() {
        return callsInFlight.get();
    }

    public Call newCall(Request request) {
        return new RealCall(real.newCall(request.real));
    }

    private static final class RealCall implements Call {
        private final okhttp3.Call real;

        RealCall(okhttp3.Call real) {
            this.real = real;
        }

        @Override
        public void enqueue(final Callback responseCallback) {
            // Only this stub counts calls in flight, statically across all clients, unlike OkHttp;
            // the count drops once the callback returns or throws.
            callsInFlight.incrementAndGet();
            real.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    try {
                        responseCallback.onFailure(RealCall.this, e);
                    } finally {
                        callsInFlight.decrementAndGet();
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    try {
                        responseCallback.onResponse(RealCall.this, new Response(response));
                    } finally {
                        callsInFlight.decrementAndGet();
                    }
                }
            });
        }
    }
}
