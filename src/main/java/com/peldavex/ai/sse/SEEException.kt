/*
 * Throwable carrying an error code plus the user and AI message ids it belongs to.
 */
package com.peldavex.ai.sse

class SEEException(
    val code: String?,
    message: String?,
    val userMessageId: String,
    val aiMessageId: String
) : Throwable(message)
