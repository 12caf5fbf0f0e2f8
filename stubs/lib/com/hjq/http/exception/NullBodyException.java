// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.exception;

/** A 2xx response whose body parsed to nothing. */
public class NullBodyException extends HttpException {
    public NullBodyException(String message) {
        super(message);
    }
}
