/*
 * Wraps an EventSourceListener and passes each of its four callbacks through unchanged. It also
 * builds an EventSource for reporting failures when no real connection exists.
 */
package com.peldavex.ai.sse

import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

/**
 * 包装原始EventSourceListener并转发所有回调
 */
class SafeEventSourceListener(private val originalListener: EventSourceListener) : EventSourceListener() {
    /**
     * The returned source answers request() with a GET to a fixed URL, and its cancel does
     * nothing.
     */
    fun createDummyEventSource() = object : EventSource {
        override fun request(): Request {
            return Request.Builder().url("http://dummy").build()
        }

        override fun cancel() {

        }
    }

    override fun onClosed(eventSource: EventSource) {
        originalListener.onClosed(eventSource)
    }

    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        originalListener.onEvent(eventSource, id, type, data)
    }

    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
        originalListener.onFailure(eventSource, t, response)
    }

    override fun onOpen(eventSource: EventSource, response: Response) {
        originalListener.onOpen(eventSource, response)
    }

}
