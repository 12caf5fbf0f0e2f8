package com.peldavex.ai.http.model

import com.google.gson.JsonParseException
import com.hjq.gson.factory.GsonFactory
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestHandler
import com.hjq.http.exception.ResponseException
import com.hjq.http.exception.ResultException
import network.ApiException
import okhttp3.Response
import java.lang.reflect.Type

/**
 * Turns the server's answer into the type the caller asked for (usually HttpData). A refusal
 * ({"code" != 200}) becomes a ResultException with the server's message and the HttpData, so it
 * reaches onHttpFail; a non-2xx status or an unreadable body becomes an ApiException. Network
 * errors pass unchanged, so their messages (e.g. "Unable to resolve host") reach the callers that
 * switch hosts on them.
 */
class RequestHandler : IRequestHandler {

    override fun requestSuccess(api: IRequestApi, response: Response, type: Type): Any? {
        val text = response.body?.string().orEmpty()
        if (type == String::class.java) return text
        try {
            return GsonFactory.getSingletonGson().fromJson<Any>(text, type)
                ?.also { if (it is HttpData<*> && !it.isRequestSuccess) throw ResultException(it.message, it) }
                ?: throw ApiException(response.code.toString(), "数据解析异常")
        } catch (e: JsonParseException) {
            throw ApiException(response.code.toString(), "数据解析异常", e)
        }
    }

    override fun requestFail(api: IRequestApi, throwable: Throwable): Throwable {
        if (throwable is ResponseException) {
            return ApiException(throwable.code.toString(), "服务器请求异常，请稍后再试", throwable)
        }
        return throwable
    }
}
