/*
 * Asks the server to regenerate the answer to message msgId from AI id and emits the result on the
 * producer's channel. The response bean's status and list decide what is sent. Status 1 with a
 * non-empty list succeeds, while status 1 without items or status 0 fails with a localized
 * message. A null response, a null payload or any other status sends nothing, so a call can finish
 * without emitting.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.http.api.AiReSayApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.channels.ProducerScope
import app.resource.AppResIds

/**
 * 重新回答
 */
suspend fun ProducerScope<Result<AiReSayApi.Bean>>.aiReSay(lifecycleOwner: LifecycleOwner, id: String, msgId: String) {
    try {
        // a failed request is reported once and then leaves nothing to evaluate
        val bean = try {
            val data = EasyHttp.post(lifecycleOwner)
                .api(AiReSayApi().also {
                    it.setAiId(id)
                    it.setMessageId(msgId)
                    it.setType("1")
                })
                .execute(object : ResponseClass<HttpData<AiReSayApi.Bean>>() {})
            data?.getData()
        } catch (e: Throwable) {
            send(Result.failure(e))
            // Returning null here stops the status checks below from sending a second Result.
            null
        }
        if (bean != null) {
            if (bean.getStatus() == 1) {
                // A null list and an empty list both take the no-data branch.
                if (bean.getList()?.isNotEmpty() == true) {
                    send(Result.success(bean))
                } else {
                    send(
                        Result.failure(
                            Throwable(
                                AppApplication.getInstance().getString(AppResIds.StringRes.chat_msg_not_data)
                            )
                        )
                    )
                }
            } else if (bean.getStatus() == 0) {
                send(
                    Result.failure(
                        Throwable(
                            AppApplication.getInstance().getString(AppResIds.StringRes.chat_msg_create_failed)
                        )
                    )
                )
            }
        }
    } catch (e: Exception) {
        // Catches exceptions raised by the status checks or by send itself. Only Exception is
        // caught, so throwables that are not Exceptions propagate.
        send(Result.failure(e))
    }
}
