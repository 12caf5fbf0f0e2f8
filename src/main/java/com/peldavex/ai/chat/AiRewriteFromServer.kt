/*
 * Builds a producer block that sends the same rewrite request as aiRewrite, with type fixed to
 * "1", and returns the raw AiRewriteApi.Bean to the collector. It does not read or write any local
 * message.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.http.api.AiRewriteApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.channels.ProducerScope

private fun aiRewriteFromServer(
    lifecycleOwner: LifecycleOwner,
    aiId: String,
    msgId: String,
    content: String
): suspend ProducerScope<Result<AiRewriteApi.Bean>>.() -> Unit = {
    try {
        val api = EasyHttp.post(lifecycleOwner).api(AiRewriteApi().apply {
            this.aiId = aiId
            this.msgId = msgId
            this.type = "1"
            this.content = content
        })
        val response: HttpData<AiRewriteApi.Bean>? = api.execute(object : ResponseClass<HttpData<AiRewriteApi.Bean>>() {})
        // A null response and a response with null data produce the same "Response is null"
        // failure.
        if (response != null && response.getData() != null) {
            send(Result.success(response.getData()!!))
        } else {
            send(Result.failure(IllegalStateException("Response is null")))
        }
    } catch (e: Throwable) {
        // Exceptions from building or running the request are delivered as a failed Result.
        send(Result.failure(e))
    }
}
