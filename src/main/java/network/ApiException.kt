package network

/**
 * A request the server did not answer with a usable response: a non-2xx HTTP status, or a body
 * that is not the expected data. code is the HTTP status or the server's code, as text.
 */
class ApiException(val code: String, message: String?, cause: Throwable? = null) : Exception(message, cause)
