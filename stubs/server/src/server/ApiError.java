// Backend stand-in (test/dev only): a refusal answered as {"code": code, "message": message, "data": null}.
package server;

public final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int code;

    public ApiError(int code, String message) {
        super(message, null, false, false);
        this.code = code;
    }
}
