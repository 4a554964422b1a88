// Stand-in for the Cocos engine's copy of OkHttp 3 (org.cocos2dx.okhttp3): hands on to the real OkHttp.
package org.cocos2dx.okhttp3;

public final class Request {
    final okhttp3.Request real;

    Request(okhttp3.Request real) {
        this.real = real;
    }

    @Override
    public String toString() {
        return real.toString();
    }

    public static class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        public Builder url(HttpUrl url) {
            real.url(url.real);
            return this;
        }

        public Request build() {
            return new Request(real.build());
        }
    }
}
