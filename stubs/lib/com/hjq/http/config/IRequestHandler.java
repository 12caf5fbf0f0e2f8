// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Lets the app turn a 2xx response into a result (or an exception), and map failures.
 * Both methods run on a worker thread.
 */
public interface IRequestHandler {
    /**
     * Called for every 2xx response (also for a cached copy, whose message is "cache").
     * The body can be read once; return the object handed to onHttpSuccess / execute, or throw.
     */
    Object requestSuccess(IRequestApi api, Response response, Type type) throws Throwable;

    /** Called with any failure (IO error, ResponseException, what requestSuccess threw); returns what the caller gets. */
    Throwable requestFail(IRequestApi api, Throwable throwable);
}
