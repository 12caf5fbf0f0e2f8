/*
 * Follows or unfollows the AI identified by id and reports the outcome as a Result on the
 * producer's channel. The isFollow value picks the endpoint. The response is then checked the same
 * way as the withdraw request. When the server gives no message, the fallback is a generic
 * request-error string.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiFollowAiApi
import com.peldavex.ai.http.api.AiUnFollowAiApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import kotlinx.coroutines.channels.ProducerScope
import app.resource.AppResIds

/**
 * 关注与取消关注
 */
suspend fun ProducerScope<Result<Any?>>.aiFollow(isFollow: Int?, lifecycleOwner: LifecycleOwner, id: String) {
    try {
        // A value of 1 sends the unfollow request; null or any other value sends the follow
        // request, so isFollow = 0 follows.
        val data = if (isFollow == 1) {
            EasyHttp.post(lifecycleOwner)
                .api(AiUnFollowAiApi().also {
                    it.setId(id)
                })
                .execute(object : ResponseClass<HttpData<Any?>>() {})
        } else {
            EasyHttp.post(lifecycleOwner)
                .api(AiFollowAiApi().also {
                    it.setId(id)
                })
                .execute(object : ResponseClass<HttpData<Any?>>() {})
        }
        // On success the raw payload is forwarded, and that payload may itself be null.
        if (data != null && data.isRequestSuccess()) {
            send(Result.success(data.getData()))
        } else {
            send(
                Result.failure(
                    Throwable(
                        data?.getMessage()
                            .orIfEmpty(AppApplication.getInstance().getString(AppResIds.StringRes.chat_msg_request_error))
                    )
                )
            )
        }
    } catch (e: Throwable) {
        // An exception from either request is delivered as a failure Result.
        send(Result.failure(e))
    }
}
