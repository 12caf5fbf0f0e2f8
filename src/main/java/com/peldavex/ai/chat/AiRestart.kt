/*
 * Builds a producer block that asks the server to restart an AI conversation and sends the outcome
 * to its collector as a Result. On success it also replaces this conversation's entry in the
 * repository's stream-state cache with a new ChatStreamState.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiRestartApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.channels.ProducerScope
import app.chat.message.ChatStreamState
import app.resource.AppResIds

private fun aiRestart(
    lifecycleOwner: LifecycleOwner,
    repository: ChatRepository,
    id: String?
): suspend ProducerScope<Result<Any>>.() -> Unit = {
        try {
            val api = EasyHttp.post(lifecycleOwner).api(AiRestartApi().apply {
                this.aiId = id
            })
            // Runs the request synchronously inside the coroutine; a null response or one whose
            // isSuccess is false goes to the failure branch.
            val response: HttpData<Any>? = api.execute(object : ResponseClass<HttpData<Any>>() {})
            // A null id uses the empty-string cache key, so every restart without an id shares
            // that one entry.
            if (response != null && response.isSuccess()) {
                // Reset the cached stream state of this conversation
                repository.conversationCache[id ?: ""] = ChatStreamState()
                send(Result.success(response.getData()))
            } else {
                // The error text is the server message passed through orIfEmpty, with the
                // localized restart-failed string as the alternative.
                send(Result.failure(Throwable(response?.message.orIfEmpty(AppApplication.getInstance().getString(AppResIds.StringRes.chat_msg_restart_failed)))))
            }
        } catch (e: Throwable) {
            // Network, parsing and cancellation throwables are all caught here and sent as a
            // failed Result rather than ending the producer with an error.
            send(Result.failure(e))
        }
    }
