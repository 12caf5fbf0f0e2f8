/*
 * Plays the spoken audio of one chat message, either from a cached WAV file or by streaming PCM
 * from the speech synthesis SSE API. resumePlayback is the entry point: it stops a session that is
 * buffering or sounding, does nothing while the message is loading, plays the cached WAV if
 * present, and otherwise opens the SSE request. Each SSE chunk arrives as hex text and is decoded
 * to bytes. The first chunk starts the streaming player, and later chunks are queued to it. Every
 * state change is stored in playbackState and forwarded to the callback on the main thread, and
 * all cache paths derive from one request key.
 */
package com.peldavex.ai.util.audio.streaming.beta2

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.chat.message.ChatMessage.AudioAndTextMessage
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.sse.api.MiniMaxSpeechSynthesisStreamApi
import com.peldavex.ai.util.AudioFileWriter
import com.peldavex.ai.util.HashUtil
import com.tencent.bugly.crashreport.CrashReport
import app.storage.FileHelper
import java.io.File
import java.io.FileOutputStream
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import audio.AudioPlayer
import app.resource.AppResIds

/**
 * 流式音频播放控制器
 * 支持 SSE 流式播放、缓存优先播放
 */
class StreamingAudioController(
    private val context: Context,
    private val scope: CoroutineScope,
    private val message: AudioAndTextMessage,
    private val audioInfo: AiInfoApi.Bean?,
    private val lifecycleOwner: LifecycleOwner,
    private val onPlaybackStateChanged: (PlayerState) -> Unit
) {

    /**
     * Concatenates the read text, both timbre ids (empty when absent) and the message id. For
     * example, text "Hi", timbre "a", no mix and id "7" give "Hia7". The same key names the player
     * in the manager, its state listener and the cache files.
     */
    private val requestKey: String by lazy { buildRequestKey() }

    /**
     * Cache directory plus the hash of the key, with no extension. The PCM cache lives at this
     * path, and the WAV at the same path plus ".wav".
     */
    private val cacheBasePath: String by lazy { buildCacheBasePath() }

    private val cacheFile: File by lazy { createCacheFile() }

    private val wavPath: String by lazy { buildWavPath() }

    private val pcmConverter: StreamingAudioPlayer by lazy { createPcmConverter() }

    private var streamApi: MiniMaxSpeechSynthesisStreamApi? = null

    /**
     * A single-lane view of IO, so file appends never overlap and chunks are not interleaved in
     * the cache file.
     */
    private val fileWriteDispatcher = Dispatchers.IO.limitedParallelism(1)

    private var playbackState: PlayerState = PlayerState.Idle

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {}
            Lifecycle.Event.ON_STOP -> {}
            Lifecycle.Event.ON_DESTROY -> {}
            else -> {}
        }
    }

    /**
     * Records whether the first chunk has already started the player. notNull throws if it is read
     * before being set, so init assigns it first.
     */
    private var isPlaying: Boolean by Delegates.notNull()

    init {
        // The manager gets the scope before the lazy player is first requested.
        AudioPlayerManagerBeta2.setScope(scope)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        isPlaying = false
    }

    private fun createCacheFile(): File =
        File(cacheBasePath)

    private fun createPcmConverter(): StreamingAudioPlayer =
        AudioPlayerManagerBeta2.getOrCreatePlayer(requestKey)

    private fun buildRequestKey(): String {
        val resultText = message.readText
        val key1 = audioInfo?.timbre_id ?: ""
        val key2 = audioInfo?.mix_timbre_id ?: ""
        val fileId = message.id
        return resultText + key1 + key2 + fileId
    }

    private fun buildCacheBasePath(): String {
        return FileHelper.getCacheDir(context) +
                HashUtil.hash(requestKey)
    }

    private fun buildWavPath(): String {
        return "$cacheBasePath.wav"
    }

    private fun handleHexData(hexData: String) {
        // 奇数长度的十六进制串补齐前导 0
        val evenHexData = if (hexData.length % 2 != 0) "0$hexData" else hexData
        val data = AudioFileWriter.hexToBytes(evenHexData)
        // Only the first decoded chunk starts playback; every later one is appended to the
        // player's queue.
        if (!isPlaying) {
            startPlayback(data)
        } else {
            pcmConverter.enqueueAudio(data)
        }
    }

    fun resumePlayback() {
        // Acts as a toggle: Buffering (request pending) or Stopped (set once sound starts) means a
        // session is active, so this call ends it.
        if (playbackState == PlayerState.Buffering || playbackState == PlayerState.Stopped) {
            stopStreaming()
            return
        }

        if (message.isLoadingSound) return
        // A finished WAV in the cache is preferred over a new network request.
        if (checkAndPlayFromCache()) return

        startStreamingRequest()
    }

    private fun startPlayback(data: ByteArray) {
        // Set before the launch so that chunks arriving meanwhile are queued instead of starting
        // playback again.
        isPlaying = true
        setPlaybackState(PlayerState.Stopped)
        pcmConverter.enqueueAudio(data)
        scope.launch(Dispatchers.Main) {
            pcmConverter.start()
            // A completed run maps to Completed(message), and an interrupted one maps to Idle.
            // Either way, isPlaying is cleared.
            pcmConverter.addStateListener(requestKey) { completed ->
                isPlaying = false
                setPlaybackState(
                    if (completed) {
                        PlayerState.Completed(message)
                    } else {
                        PlayerState.Idle
                    },
                )
            }
        }
    }

    private fun startStreamingRequest() {
        scope.launch {
            // Buffering is set before the request is built, so a second resumePlayback in this
            // window stops it.
            setPlaybackState(PlayerState.Buffering)
            try {
                // Building the API also opens the stream. Any exception becomes an Error state
                // carrying its message, or a localized unknown-error text if there is none.
                streamApi = createStreamApi()
            } catch (e: Exception) {
                reportError("SSE 请求失败", e)
                setPlaybackState(
                    PlayerState.Error(
                        e.message ?: AppApplication.instance.getString(AppResIds.StringRes.common_unknown_error)
                    )
                )
            }
        }
    }

    private fun stopStreaming() {
        pcmConverter.resetState()
        pcmConverter.release()
        // The released player leaves the manager, so a later play with this key gets a new one.
        AudioPlayerManagerBeta2.stopAndRemove(requestKey)
        streamApi?.disconnect()
        streamApi = null
    }

    private fun setPlaybackState(state: PlayerState) {
        updatePlaybackState(state)
    }

    fun writeToFile(data: ByteArray) {
        // The file is created on the caller's thread. The append opens the file in append mode on
        // every call, so earlier chunks are kept.
        if (!cacheFile.exists()) {
            cacheFile.createNewFile()
        }
        scope.launch(fileWriteDispatcher) {
            try {
                FileOutputStream(cacheFile, true).use {
                    it.write(data)
                    it.flush()
                }
            } catch (e: Exception) {
                reportError("写入文件失败", e)
            }
        }
    }

    private fun checkAndPlayFromCache(): Boolean {
        // Only the WAV counts as cached; a leftover PCM file does not.
        if (File(wavPath).exists()) {
            scope.launch(Dispatchers.IO) {
                setPlaybackState(PlayerState.Stopped)
                isPlaying = true
                // Cached audio goes through the shared AudioPlayer singleton rather than the
                // streaming player.
                AudioPlayer.instance.play(wavPath, object : AudioPlayer.PlayStateListener {
                    override fun onPlayStateChanged(completed: Boolean) {
                        isPlaying = false
                        setPlaybackState(if (completed)
                            PlayerState.Completed(message)
                        else PlayerState.Idle)
                    }
                })
            }
            // Returns as soon as playback is launched, before any sound starts.
            return true
        }
        return false
    }

    fun convertPcmToWav() {
        scope.launch(Dispatchers.IO) {
            try {
                // The PCM file is deleted only when conversion reports success; on false or an
                // exception it stays.
                if (pcmConverter.convertPcmToWavAsync(cacheBasePath, wavPath)) {
                    cacheFile.delete()
                }
            } catch (e: Exception) {
                reportError("PCM 转 WAV 失败", e)
            }
        }
    }

    private fun createStreamApi(): MiniMaxSpeechSynthesisStreamApi {
        val api = MiniMaxSpeechSynthesisStreamApi().apply {
            setText(message.readText)
            setTimbreId(audioInfo?.timbre_id)
            setMixTimbreId(audioInfo?.mix_timbre_id)
            // Requests raw PCM at 44100, which handleHexData passes to the player undecoded beyond
            // hex.
            setFormat("pcm")
            setSampleRate("44100")
            build(
                lifecycleOwner,
                ::onSseData,
                ::onSseComplete,
                ::onSseError
            )
        }
        return api
    }

    private fun onSseData(data: String?) {
        // Each chunk is handled in its own IO coroutine.
        scope.launch(Dispatchers.IO) { handleHexData(data ?: "") }
    }

    private fun onSseComplete(data: String?) {}

    private fun onSseError(data: String?) {
        scope.launch {
            Log.e("StreamingAudioController", "SSE 错误: $data")
            // A null error text becomes an empty message. The API reference is dropped without
            // calling disconnect.
            setPlaybackState(PlayerState.Error(data ?: ""))
            streamApi = null
        }
    }

    private fun updatePlaybackState(newState: PlayerState) {
        // The field is updated synchronously so resumePlayback sees it at once, while the callback
        // is posted to Main.
        playbackState = newState
        scope.launch(Dispatchers.Main) { onPlaybackStateChanged(newState) }
    }

    fun release() {
        // Detaches from the lifecycle before tearing down the stream and the player.
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        stopStreaming()
        pcmConverter.release()
    }

    private fun reportError(title: String, exception: Exception) {
        val message = """
            === Audio Playback Error ===
            Message Tag: $requestKey
            Error Message: ${exception.message}
            Stack Trace: ${Log.getStackTraceString(exception)}
            Device Info: ${getDeviceInfo()}
        """.trimIndent()
        // Wraps the report in a new exception whose first line is the title and posts it to Bugly
        // without crashing.
        CrashReport.postCatchedException(Exception("$title\n$message"))
    }

    private fun getDeviceInfo(): String {
        return "DEVICE_INFO_PLACEHOLDER"
    }
}
