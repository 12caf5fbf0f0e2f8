/*
 * Keeps one OkHttp SSE stream tied to a LifecycleOwner: the observer added at construction
 * connects on ON_START, disconnects on ON_STOP and, on ON_DESTROY, drops the stream and all
 * handlers. The eventSource field is the guard and the identity check: connect is a no-op while it
 * is set, and only a failure of the current source clears it and schedules a retry. Retries run on
 * the main looper five seconds apart, up to three in a row, and only while the owner is at least
 * STARTED.
 */
package com.peldavex.ai.sse

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

/**
 *
 *使用
 *
 *         // SSE客户端
 *         sseClient = LifecycleAwareSSEClient(
 *             lifecycleOwner = requireActivity(),
 *             baseUrl = baseUrl,
 *             endpoint = endpoint
 *         )
 *
 *         // 设置事件监听
 *         sseClient.onEvent = { id, type, data ->
 *             Log.d("SSE", "Event: $type, Data: $data")
 *             // 在UI线程更新UI
 *             runOnUiThread {
 *                 // 处理逐条返回的数据
 *             }
 *         }
 *
 *         sseClient.onError = { t ->
 *             Log.e("SSE", "Error: ${t?.message}")
 *             runOnUiThread {
 *                 // 显示错误信息
 *             }
 *         }
 *
 *         sseClient.onOpen = {
 *             Log.d("SSE", "Connected")
 *             runOnUiThread {
 *                 // 连接成功
 *             }
 *         }
 *
 *         sseClient.onClosed = {
 *             Log.d("SSE", "Closed")
 *             runOnUiThread {
 *                 // 连接关闭
 *             }
 *         }
 *
 *生命周期管理（自动）：
 * ON_START: 调用 connect()
 *
 * ON_STOP: 调用 disconnect()
 *
 * ON_DESTROY: 调用 cleanup()
 */

class LifecycleAwareSSEClient(
    private val lifecycleOwner: LifecycleOwner,
    private val baseUrl: String,
    private val endpoint: String
) {

    /**
     * A read timeout of 0 disables it, so a quiet stream stays open until the server or disconnect
     * ends it.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS) // SSE不需要读取超时
        .retryOnConnectionFailure(true)
        .build()

    private var eventSource: EventSource? = null
    /**
     * Reset only in onOpen, not by connect or disconnect, so after three failed retries in a row
     * no failure schedules another retry until some stream opens.
     */
    private var retryCount = 0
    private val maxRetries = 3
    private val retryDelay = 5000L // 5秒

    // 事件监听器
    var onEvent: ((id: String, type: String?, data: String) -> Unit)? = null
    var onError: ((t: Throwable?) -> Unit)? = null
    var onOpen: (() -> Unit)? = null
    var onClosed: (() -> Unit)? = null

    /**
     * If the owner is already STARTED when the observer is added, LifecycleRegistry replays
     * ON_START, so connect runs at once.
     */
    init {
        // 监听生命周期
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_START -> connect()
                    Lifecycle.Event.ON_STOP -> disconnect()
                    Lifecycle.Event.ON_DESTROY -> cleanup()
                    else -> {}
                }
            }
        })
    }

    /**
     * Handlers are cleared after disconnect, so a later callback from the cancelled stream finds
     * none to call.
     */
    fun cleanup() {
        disconnect()
        onEvent = null
        onError = null
        onOpen = null
        onClosed = null
    }

    /**     * 连接SSE
     */
    fun connect() {
        // A second ON_START, or a retry while a stream is set, returns here.
        if (eventSource != null) return

        // 构建请求
        val request = Request.Builder()
            .url("$baseUrl/$endpoint")
            .build()

        eventSource = EventSources.createFactory(okHttpClient)
            .newEventSource(request, object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    retryCount = 0
                    onOpen?.invoke()
                }

                // A missing event id reaches the handler as an empty string.
                override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                    onEvent?.invoke(id ?: "", type, data)
                }

                override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                    // Called for every reported failure, before the identity check below.
                    onError?.invoke(t)
                    // Only the current stream is cleared and retried; a cancelled one is not.
                    if (this@LifecycleAwareSSEClient.eventSource !== eventSource) return
                    this@LifecycleAwareSSEClient.eventSource = null
                    // Failures one, two and three schedule retries as retryCount becomes 1, 2 and
                    // 3; a fourth failure without an open in between schedules nothing.
                    if (retryCount < maxRetries) {
                        retryCount++
                        // 使用主线程Handler延迟重试
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            // A retry that falls after stop or destroy waits for the next start.
                            if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) connect()
                        }, retryDelay)
                    }
                }

                override fun onClosed(eventSource: EventSource) {
                    // The field is not cleared here, so after a normal close a later connect
                    // returns early until disconnect runs.
                    onClosed?.invoke()
                }
            })
    }

    /**     * 断开SSE连接
     */
    fun disconnect() {
        // Pending retries posted to the main looper are not removed; their STARTED check decides
        // whether they connect.
        eventSource?.cancel()
        eventSource = null
    }
}
