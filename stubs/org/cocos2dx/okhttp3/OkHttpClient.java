// Stand-in for the Cocos engine's copy of OkHttp 3 (org.cocos2dx.okhttp3): hands on to the real OkHttp.
package org.cocos2dx.okhttp3;

import java.io.IOException;

public class OkHttpClient {
    private final okhttp3.OkHttpClient real = new okhttp3.OkHttpClient();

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
            real.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    responseCallback.onFailure(RealCall.this, e);
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    responseCallback.onResponse(RealCall.this, new Response(response));
                }
            });
        }
    }
}
