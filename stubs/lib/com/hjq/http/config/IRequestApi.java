// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

/** A request: its path (relative to the server host, or an absolute URL); its fields are the parameters. */
public interface IRequestApi {
    String getApi();
}
