/*
 * Streams text-to-speech from the server's "ai/miniMaxSpeechSynthesisStream" endpoint. The fluent
 * setters collect form fields, and build posts them through a lifecycle-aware SSE client and turns
 * events into callbacks. Each "message" event is parsed from JSON: status 1 delivers an audio
 * chunk and status 2 ends the stream. Error events, transport errors and "data" or "done" events
 * also end handling. A local finish flag, shared by the handlers inside build, stops any later
 * message chunks from reaching the caller.
 */
package com.peldavex.ai.sse.api

import androidx.lifecycle.LifecycleOwner
import app.resource.AppResIds
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.sse.EnhancedLifecycleAwareSSEClient
import com.peldavex.ai.sse.SSEData
import com.hjq.gson.factory.GsonFactory
import com.hjq.http.EasyConfig
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.internal.http2.StreamResetException

class MiniMaxSpeechSynthesisStreamApi {
    
    private var text: String? = null
    private var timbre_id: String? = null
    private var mix_timbre_id: String? = null
    private var format: String? = null
    private var sample_rate: String? = null
    private var bitrate: String? = null
    private var channel: String? = null

    /**
     * Holds the client from the most recent build call and is null before the first one, so
     * disconnect does nothing and getSSEClient returns null until build runs.
     */
    private var sseClient: EnhancedLifecycleAwareSSEClient? = null

    fun setText(text: String?): MiniMaxSpeechSynthesisStreamApi {
        this.text = text
        return this
    }

    fun setTimbreId(timbre_id: String?): MiniMaxSpeechSynthesisStreamApi {
        this.timbre_id = timbre_id
        return this
    }
    
    fun setMixTimbreId(mix_timbre_id: String?): MiniMaxSpeechSynthesisStreamApi {
        this.mix_timbre_id = mix_timbre_id
        return this
    }

    fun setFormat(format: String?): MiniMaxSpeechSynthesisStreamApi {
        this.format = format
        return this
    }

    fun setSampleRate(sample_rate: String?): MiniMaxSpeechSynthesisStreamApi {
        this.sample_rate = sample_rate
        return this
    }

    fun setBitrate(bitrate: String?): MiniMaxSpeechSynthesisStreamApi {
        this.bitrate = bitrate
        return this
    }
    
    fun setChannel(channel: String?): MiniMaxSpeechSynthesisStreamApi {
        this.channel = channel
        return this
    }
    
    /**
     * Malformed JSON is reported to the crash reporter and gives null, so that message event is
     * skipped without calling any callback.
     */
    private fun parseSSEData(data: String?): Bean? {
        return try {
            val gson = GsonFactory.getSingletonGson()
            gson.fromJson(data, Bean::class.java)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            null
        }
    }

    /**
     * Only the message field of the parsed error is used; a parse failure falls back to the
     * generic request-error string.
     */
    private fun parseSSEError(data: String?): SSEData? {
        return try {
            val gson = GsonFactory.getSingletonGson()
            gson.fromJson(data, SSEData::class.java)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            null
        }
    }

    fun build(
        lifecycleOwner: LifecycleOwner,
        onAudio: (String?) -> Unit,
        onComplete: (String?) -> Unit,
        onError: (String) -> Unit
    ) {
        // All seven keys are always sent, and an unset field goes out as an empty string.
        val requestBody = EnhancedLifecycleAwareSSEClient.createFormBody(
            "text" to (this.text ?: ""),
            "timbre_id" to (this.timbre_id ?: ""),
            "mix_timbre_id" to (this.mix_timbre_id ?: ""),
            "format" to (this.format ?: ""),
            "sample_rate" to (this.sample_rate ?: ""),
            "bitrate" to (this.bitrate ?: ""),
            "channel" to (this.channel ?: "")
        )

        // Each build replaces the stored reference, so disconnect and getSSEClient act only on the
        // latest client.
        sseClient = EnhancedLifecycleAwareSSEClient(
            lifecycleOwner = lifecycleOwner,
            baseUrl = EasyConfig.getInstance().server.host,
            endpoint = "ai/miniMaxSpeechSynthesisStream",
            requestBody = requestBody
        ).apply {
            // Shared by both handlers below. Once it is true, message, data and done events are
            // ignored, but the error paths do not check it and can still call onError.
            var isFinish = false
            setOnEvent { _, type, data ->
                when (type) {
                    "message" -> {
                        if (isFinish) {
                            return@setOnEvent
                        }
                        // A null status ends handling of the event, and any status other than 1 or
                        // 2 is ignored. For example, status 1 with audio "" delivers nothing.
                        parseSSEData(data)?.data?.let { innerData ->
                            val status = innerData.status ?: return@let
                            when (status) {
                                // 音频合成流式片段
                                1 -> innerData.audio?.takeIf { it.isNotEmpty() }?.let { onAudio(it) }
                                // 音频合成流式结束
                                2 -> {
                                    // The final event's audio is passed as is, so onComplete may
                                    // receive null or an empty string.
                                    onComplete(innerData.audio)
                                    isFinish = true
                                }
                            }
                        }
                    }
                    "error" -> {
                        val errorData = parseSSEError(data)
                        val errorMessage = errorData?.message
                            ?: AppApplication.getContext().getString(AppResIds.StringRes.toast_request_error)
                        onError(errorMessage)
                        isFinish = true
                    }
                    "data", "done" -> {
                        // These events end handling without calling onComplete.
                        if (isFinish) {
                            return@setOnEvent
                        }
                        // 收到 data 或 done 事件后不再处理后续事件
                        isFinish = true
                    }
                }
            }

            setOnError { error ->
                if (error is StreamResetException) {
                    // A stream reset is reported as the literal "CANCEL", which lets callers tell
                    // cancellation apart from other failures.
                    onError("CANCEL")
                } else {
                    val errorMessage = error?.message
                        ?: AppApplication.getContext().getString(AppResIds.StringRes.toast_request_error)
                    onError(errorMessage)
                }
                isFinish = true
            }
        }

        // The handlers are attached before connecting.
        sseClient?.connect()
    }
    
    fun disconnect() {
        sseClient?.disconnect()
    }
    
    fun getSSEClient(): EnhancedLifecycleAwareSSEClient? {
        return sseClient
    }
    
    /**
     * Matches the response JSON, but only data.status and data.audio are read here.
     */
    data class Bean(
        var base_resp: BaseResp? = BaseResp(),
        var data: Data? = Data(),
        var trace_id: String? = ""
    )

    data class Data(
        var audio: String? = "",
        var ced: String? = "",
        var status: Int? = 0
    )

    data class BaseResp(
        var status_code: Int? = 0,
        var status_msg: String? = ""
    )
}
