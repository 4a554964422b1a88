// Stand-in for the Cocos engine's copy of OkHttp 3 (org.cocos2dx.okhttp3): hands on to the real OkHttp.
package org.cocos2dx.okhttp3;

public final class HttpUrl {
    final okhttp3.HttpUrl real;

    HttpUrl(okhttp3.HttpUrl real) {
        this.real = real;
    }

    /** Throws IllegalArgumentException when the url is not a well-formed http or https URL. */
    public static HttpUrl get(String url) {
        return new HttpUrl(okhttp3.HttpUrl.get(url));
    }

    /** Null when the url is not a well-formed http or https URL. */
    public static HttpUrl parse(String url) {
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public Builder newBuilder() {
        return new Builder(real.newBuilder());
    }

    @Override
    public String toString() {
        return real.toString();
    }

    public static final class Builder {
        private final okhttp3.HttpUrl.Builder real;

        Builder(okhttp3.HttpUrl.Builder real) {
            this.real = real;
        }

        public Builder addQueryParameter(String name, String value) {
            real.addQueryParameter(name, value);
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(real.build());
        }
    }
}
