// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

/** Marker for a request body kind (see com.hjq.http.model.RequestBodyType). */
public interface IRequestBodyStrategy {
}
