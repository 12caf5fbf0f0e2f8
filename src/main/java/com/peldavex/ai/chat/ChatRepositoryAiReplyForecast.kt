/*
 * Fetches predicted reply suggestions for the AI id and emits them as a Result on the producer's
 * channel. The flow matches the re-answer request. The inner try turns request errors into a
 * failure and a null bean. After that, status 1 with items succeeds, status 1 with none or status
 * 0 fails with a localized string, and any other outcome sends nothing.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.http.api.AiReplyForecastApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.channels.ProducerScope
import app.resource.AppResIds

/**
 * 获取预测生成回复
 */
suspend fun ProducerScope<Result<AiReplyForecastApi.Bean>>.aiReplyForecast(lifecycleOwner: LifecycleOwner, id: String) {
    try {
        // a failed request is reported once and then leaves nothing to evaluate
        val bean = try {
            val data = EasyHttp.post(lifecycleOwner)
                .api(AiReplyForecastApi().also {
                    it.setAiId(id)
                })
                .execute(object : ResponseClass<HttpData<AiReplyForecastApi.Bean>>() {})
            // A null response or a null payload gives a null bean, which skips every check below
            // without emitting.
            data?.getData()
        } catch (e: Throwable) {
            send(Result.failure(e))
            null
        }
        if (bean != null) {
            if (bean.getStatus() == 1) {
                // For example, status 1 with an empty list sends the no-data failure rather than
                // an empty success.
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
                // Status 0 reports the reply-failed string; statuses other than 0 and 1 fall
                // through silently.
                send(
                    Result.failure(
                        Throwable(
                            AppApplication.getInstance().getString(AppResIds.StringRes.chat_msg_reply_failed)
                        )
                    )
                )
            }
        }
    } catch (e: Exception) {
        // Outer handler for exceptions raised after the request, such as from send.
        send(Result.failure(e))
    }
}
