// Stand-in for the Cocos engine's copy of OkHttp 3 (org.cocos2dx.okhttp3): hands on to the real OkHttp.
package org.cocos2dx.okhttp3;

public final class Response {
    private final okhttp3.Response real;

    Response(okhttp3.Response real) {
        this.real = real;
    }

    public boolean isSuccessful() {
        return real.isSuccessful();
    }

    public ResponseBody body() {
        okhttp3.ResponseBody body = real.body();
        return body == null ? null : new ResponseBody(body);
    }

    public void close() {
        real.close();
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
