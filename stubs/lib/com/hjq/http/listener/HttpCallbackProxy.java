// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.listener;

import com.hjq.http.config.IRequestApi;

/** Forwards every callback to a source listener (often the Activity); subclasses override and call super. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpCallbackProxy<T> implements OnHttpListener<T> {
    private final OnHttpListener mSourceListener;

    public HttpCallbackProxy(OnHttpListener listener) {
        mSourceListener = listener;
    }

    @Override
    public void onHttpStart(IRequestApi api) {
        if (mSourceListener != null) {
            mSourceListener.onHttpStart(api);
        }
    }

    @Override
    public void onHttpSuccess(T result) {
        if (mSourceListener != null) {
            mSourceListener.onHttpSuccess(result);
        }
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        if (mSourceListener != null) {
            mSourceListener.onHttpFail(throwable);
        }
    }

    @Override
    public void onHttpEnd(IRequestApi api) {
        if (mSourceListener != null) {
            mSourceListener.onHttpEnd(api);
        }
    }
}
