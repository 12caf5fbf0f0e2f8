// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

/** Same as com.hjq.http.model.ResponseClass (one caller imports it from this package). */
public abstract class ResponseClass<T> extends com.hjq.http.model.ResponseClass<T> {
}
