// Stand-in for EasyHttp (com.hjq.http), not served by any registry: the members this app calls, over OkHttp and Gson.
package com.hjq.http.exception;

/** The server answered with a non-2xx HTTP status. */
public class ResponseException extends HttpException {
    private final int code;
    private final String body;

    public ResponseException(int code, String message, String body) {
        super("HTTP " + code + (message == null || message.isEmpty() ? "" : " " + message));
        this.code = code;
        this.body = body;
    }

    /** The HTTP status code. */
    public int getCode() {
        return code;
    }

    /** The response body text (may be empty). */
    public String getBody() {
        return body;
    }
}
