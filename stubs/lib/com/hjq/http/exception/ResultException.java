// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.exception;

/** For an IRequestHandler: the server answered, but its result says failure; carries the parsed result. */
public class ResultException extends HttpException {
    private final Object data;

    public ResultException(String message, Object data) {
        super(message);
        this.data = data;
    }

    public Object getHttpData() {
        return data;
    }
}
