/*
 * Sends a withdraw request for one chat message and reports the outcome as a Result on the
 * producer's channel. The request runs synchronously inside this suspend call. It sends the
 * response payload on success, or a failure otherwise.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiChatBacktrackApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.channels.ProducerScope
import app.resource.AppResIds

/**
 * 撤回消息
 */
suspend fun ProducerScope<Result<Any?>>.aiChatRetract(lifecycleOwner: LifecycleOwner, id: String, msgId: String) {
    try {
        val data = EasyHttp.post(lifecycleOwner)
            .api(AiChatBacktrackApi().also {
                it.setId(id)
                it.setMsgId(msgId)
                // The type field is sent as the fixed string "2" together with both identifiers.
                it.setType("2")
            })
            .execute(object : ResponseClass<HttpData<Any?>>() {})
        // A null response also counts as failure. The failure text is the server's message, with
        // orIfEmpty substituting the localized withdraw-failed string.
        if (data != null && data.isRequestSuccess()) {
            send(Result.success(data.getData()))
        } else {
            send(
                Result.failure(
                    Throwable(
                        data?.getMessage()
                            .orIfEmpty(AppApplication.getInstance().getString(AppResIds.StringRes.chat_msg_withdraw_failed))
                    )
                )
            )
        }
    } catch (e: Throwable) {
        // Network, parsing and any other throwable reach the collector as a failure Result instead
        // of escaping the producer.
        send(Result.failure(e))
    }
}
