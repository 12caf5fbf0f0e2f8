// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

/** The server that relative request paths are resolved against. */
public interface IRequestServer {
    /** Base URL, e.g. "https://host/api/" (paths are appended to it). */
    String getHost();
}
