/*
 * Opens one OkHttp server-sent-events stream per connect call, merging app-wide form fields into
 * POST bodies and passing open, event, failure and close callbacks to nullable handler properties.
 * The eventSource field is both the connection guard and the identity check: connect returns early
 * while it is set, disconnect cancels and clears it, and the listener ignores failure and close
 * callbacks from any source that is no longer current. Progress is published as SSEState through a
 * StateFlow. A lifecycle observer added at construction runs cleanup on destroy; opening the
 * stream is left to the caller.
 */
package com.peldavex.ai.sse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.settings.AppConfig
import com.peldavex.ai.extendedfunction.logRequest
import com.peldavex.ai.util.AppInfo
import com.hjq.gson.factory.GsonFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.AppLogger
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

/**
 * @describtion: 增强版生命周期感知SSE客户端
 *
 * 功能增强:
 * - 状态管理 (Flow<SSEState>)
 * - 生命周期销毁时自动清理
 */
class EnhancedLifecycleAwareSSEClient(
    private val lifecycleOwner: LifecycleOwner,
    private val baseUrl: String,
    private val endpoint: String,
    private val requestMethod: RequestMethod = RequestMethod.POST,
    private val requestBody: RequestBody? = null,
    private val headers: Map<String, String> = emptyMap()
) {
    /**
     * GET sends the bare URL with no body and no global fields; POST sends the body built by
     * combineGlobalParams.
     */
    enum class RequestMethod { GET, POST }
    /**
     * Set to CONNECTING by connect, CONNECTED in onOpen, RETRYING or ERROR in onFailure, and
     * DISCONNECTED by disconnect and onClosed.
     */
    enum class SSEState { DISCONNECTED, CONNECTING, CONNECTED, ERROR, RETRYING }
    /**
     * Each instance builds its own client; with a 30 second read timeout, a stream that sends
     * nothing for that long ends in onFailure.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Holds the only live stream; while it is non-null, connect does nothing.
     */
    private var eventSource: EventSource? = null
    /**
     * Reset to zero in onOpen and compared with maxRetries in onFailure to choose between RETRYING
     * and ERROR.
     */
    private var retryCount = 0
    private val maxRetries = 3
    private val retryDelay = 5000L

    // 状态流
    private val _state = MutableStateFlow(SSEState.DISCONNECTED)
    /**
     * Read-only view of _state so that only this class changes the state.
     */
    val state: StateFlow<SSEState>
        get() = _state
    // The callers set these through setOnEvent/setOnError below; the property setters keep other JVM names.
    @set:JvmName("assignOnEvent")
    var onEvent: ((id: String, type: String?, data: String) -> Unit)? = null
    @set:JvmName("assignOnError")
    var onError: ((t: Throwable?) -> Unit)? = null
    /**
     * Every handler is called directly from the EventSourceListener callbacks, so it runs on the
     * thread OkHttp uses for them, not necessarily the main thread.
     */
    var onOpen: (() -> Unit)? = null
    var onClosed: (() -> Unit)? = null

    /**
     * With the usual LifecycleRegistry, addObserver must run on the main thread, so the client is
     * built there too.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    // Start and stop events are ignored here, so only the caller's connect and
                    // disconnect calls open or close the stream.
                    Lifecycle.Event.ON_DESTROY -> cleanup()
                    else -> {}
                }
            }
        })
    }

    /**
     * 统一合并全局参数和自定义参数（表单请求体中：自定义参数 > 全局参数）
     */
    private fun combineGlobalParams(body: RequestBody?): RequestBody {
        // 获取全局参数（作为后备默认值）
        val timestamp = AppInfo.timestamp
        // sign is built from the same timestamp value that is sent, so both fields always describe
        // one instant; a null value is sent as an empty string.
        val globalParams = mapOf(
            "equipment_id" to AppInfo.equipmentId,
            "origin_type" to "Android",
            "timestamp" to timestamp,
            "version" to AppInfo.appVersion,
            "language" to AppInfo.language,
            "sign" to AppInfo.buildSignature(timestamp),
            "channel" to AppInfo.brand,
            "is_app_shop"  to AppInfo.appId,

        )

        // The merge depends on the body type. Any body other than null or a FormBody becomes an
        // unnamed part of a multipart/form-data body, followed by the global fields as form-data
        // parts, so a JSON body is not sent as plain JSON.
        return when {
            body == null -> {
                // 无自定义参数，纯使用全局参数
                FormBody.Builder().apply {
                    globalParams.forEach { (key, value) ->
                        add(key, value ?: "")
                    }
                }.build()
            }

            // Example: a body with q=hi and language=en gives q=hi, language=en, then
            // equipment_id, origin_type and the other global fields, with no second language
            // entry.
            body is FormBody -> {
                // 合并逻辑：自定义参数优先
                FormBody.Builder().apply {
                    // 1. 添加所有自定义参数
                    for (i in 0 until body.size) {
                        // Custom fields are copied in order, and any duplicate names within the
                        // custom body are kept.
                        add(body.name(i), body.value(i))
                    }
                    // 2. 添加全局参数但跳过已存在的键
                    globalParams.forEach { (key, value) ->
                        if (!hasKey(body, key)) {
                            add(key, value ?: "")
                        }
                    }
                }.build()
            }

            else -> {
                // 其他类型的 RequestBody：作为一个 part 与全局参数一起组成 multipart 表单
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .apply {
                        // 1. 先添加自定义 Body 的内容
                        addPart(body)
                        // 2. 添加全局参数
                        globalParams.forEach { (key, value) ->
                            addFormDataPart(key, value ?: "")
                        }
                    }.build()

            }
        }
    }

    /**
     * 检查是否包含特定键
     */
    private fun hasKey(body: FormBody, key: String): Boolean {
        // Linear scan by field name; an empty body returns false, so every global field is added.
        for (i in 0 until body.size) {
            if (body.name(i) == key) return true
        }
        return false
    }

    /**
     * Drops the handlers after closing so that no later callback reaches a destroyed owner; the
     * handlers must be set again before the object is reused.
     */
    fun cleanup() {
        disconnect()
        onEvent = null
        onError = null
        onOpen = null
        onClosed = null
    }

    fun connect() {
        // A second connect while a stream is set returns early; disconnect or onClosed must clear
        // the field first.
        if (eventSource != null) return

        _state.value = SSEState.CONNECTING

        val requestBuilder = when (requestMethod) {
            RequestMethod.GET -> {
                Request.Builder()
                    .url("$baseUrl$endpoint")
            }

            RequestMethod.POST -> {
                val combinedBody = combineGlobalParams(requestBody)
                Request.Builder()
                    .url("$baseUrl$endpoint")
                    .post(combinedBody)
            }
        }

        // addHeader appends rather than replaces, so a "token" entry in headers is sent as a
        // second value; a null token is sent as an empty string.
        requestBuilder.addHeader("token", AppInfo.token ?: "")

        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        val request = requestBuilder.build()
        request.logRequest()  // 添加日志记录

        println("║ SSE Mode: Streaming")

        // 记录连接开始时间
        val connectStartTime = System.currentTimeMillis()
        // Local to this connect call, so the first-event latency is logged at most once per
        // connection.
        var isFirstEvent = true

        eventSource = EventSources.createFactory(okHttpClient).newEventSource(
            request,
            object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    retryCount = 0
                    _state.value = SSEState.CONNECTED
                    onOpen?.invoke()
                }

                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String
                ) {
                    // 记录首次数据接收时间
                    if (AppConfig.isGoogleShop() && isFirstEvent) {
                        // Measured from the start of the connect call, e.g. a start at 1000 ms and
                        // a first event at 1350 ms log 350ms.
                        val firstDataTime = System.currentTimeMillis()
                        val firstDataLatency = firstDataTime - connectStartTime
                        AppLogger.info("首次数据接收耗时: ${firstDataLatency}ms$type")
                        isFirstEvent = false
                    }
                    // A missing event id reaches the handler as an empty string.
                    onEvent?.invoke(id ?: "", type, data)
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?
                ) {
                    // A source that disconnect has already cancelled can still report a failure;
                    // ignoring it keeps a newer connection's state and handlers untouched.
                    if (eventSource !== this@EnhancedLifecycleAwareSSEClient.eventSource) return
                    _state.value =
                        if (retryCount < maxRetries) SSEState.RETRYING else SSEState.ERROR
                    onError?.invoke(t)
                    // Cancels and clears the field so that a later connect can open a new stream;
                    // this also sets the state to DISCONNECTED.
                    disconnect()
                }

                override fun onClosed(eventSource: EventSource) {
                    if (eventSource !== this@EnhancedLifecycleAwareSSEClient.eventSource) return
                    // Cleared before the handler runs, so onClosed may call connect again.
                    this@EnhancedLifecycleAwareSSEClient.eventSource = null
                    _state.value = SSEState.DISCONNECTED
                    onClosed?.invoke()
                }
            }
        )
    }

    /**
     * With no stream open, only the field and the state are reset.
     */
    fun disconnect() {
        eventSource?.cancel()
        eventSource = null
        _state.value = SSEState.DISCONNECTED
    }

    /**
     * Sets the handler for every event of the stream (id, event type, data).
     */
    fun setOnEvent(listener: (id: String, type: String?, data: String) -> Unit) {
        onEvent = listener
    }

    /**
     * Sets the handler for a failed connection or stream.
     */
    fun setOnError(listener: (t: Throwable?) -> Unit) {
        onError = listener
    }

    // 扩展方法 - JSON 事件处理
    inline fun <reified T> setOnJsonEvent(crossinline callback: (T) -> Unit) {
        // Replaces any existing event handler. Gson returns null for empty data, which is skipped.
        // Parse errors, and exceptions thrown by callback, go to onError.
        onEvent = { _, _, data ->
            try {
                val obj = GsonFactory.getSingletonGson().fromJson(data, T::class.java)
                if (obj != null) callback(obj)
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }
    }

    // 请求参数构建辅助类
    companion object {
        /**
         * Blank values are left out, e.g. ("q","hi") and ("page"," ") give only q=hi.
         */
        fun createFormBody(vararg params: Pair<String, String>): RequestBody {
            return FormBody.Builder().apply {
                params.forEach { (key, value) ->
                    if (value.isNotBlank()) add(key, value)
                }
            }.build()
        }

        fun createJsonBody(json: String): RequestBody {
            // When sent with POST, this body goes through the multipart branch of
            // combineGlobalParams.
            return json.toRequestBody("application/json".toMediaType())
        }
    }
}
