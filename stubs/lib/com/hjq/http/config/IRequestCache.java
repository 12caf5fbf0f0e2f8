// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

import com.hjq.http.model.CacheMode;

/** Implemented by an IRequestApi whose responses may be cached. */
public interface IRequestCache {
    CacheMode getCacheMode();

    /** Maximum age in milliseconds of a cached response that may be served (0 or less: no limit). */
    long getCacheTime();
}
