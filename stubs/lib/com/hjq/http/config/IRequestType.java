// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.config;

/** Implemented by an IRequestApi that chooses its body kind (FORM is the default). */
public interface IRequestType {
    IRequestBodyStrategy getBodyType();
}
