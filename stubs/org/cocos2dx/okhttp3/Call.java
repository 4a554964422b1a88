// Stand-in for the Cocos engine's copy of OkHttp 3 (org.cocos2dx.okhttp3): hands on to the real OkHttp.
package org.cocos2dx.okhttp3;

public interface Call {
    /** Runs the request on OkHttp's dispatcher threads and reports to the callback there. */
    void enqueue(Callback responseCallback);
}
