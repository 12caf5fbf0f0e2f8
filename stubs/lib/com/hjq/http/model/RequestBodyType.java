// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.model;

import com.hjq.http.config.IRequestBodyStrategy;

/** FORM: form fields (multipart when a parameter is a File); JSON: the parameters as one JSON object. */
public enum RequestBodyType implements IRequestBodyStrategy {
    FORM, JSON
}
