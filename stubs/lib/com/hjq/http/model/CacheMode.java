// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.model;

public enum CacheMode {
    /** No cache. */
    DEFAULT,
    /** Serve a fresh enough cached response at once and refresh the cache from the network. */
    USE_CACHE_FIRST,
    /** Ask the network; if it fails, serve a fresh enough cached response. */
    USE_CACHE_AFTER_FAILURE
}
