// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.listener;

import com.hjq.http.config.IRequestApi;

/** Callbacks of an async request, all on the main thread: start, then success or fail, then end. */
public interface OnHttpListener<T> {
    default void onHttpStart(IRequestApi api) {
    }

    void onHttpSuccess(T result);

    void onHttpFail(Throwable throwable);

    default void onHttpEnd(IRequestApi api) {
    }
}
