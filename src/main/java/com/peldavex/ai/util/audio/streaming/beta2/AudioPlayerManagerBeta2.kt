/*
 * A process-wide registry maps string tags to streaming audio players, chat messages and
 * speech-synthesis stream APIs, each kept in a concurrent map. Audio chunks go through play. When
 * the tag changes, play releases and drops the player of the previous current tag. It then queues
 * the bytes on an IO coroutine and starts playback on the main thread if the player is idle and
 * playback is not suppressed. setScope must run before any player is created. stopAndRemove,
 * suspendPlayer and releaseAll set the suppression flag, and the next play call clears it again.
 */
package com.peldavex.ai.util.audio.streaming.beta2

import android.util.Log
import app.chat.message.ChatMessage
import com.peldavex.ai.sse.api.MiniMaxSpeechSynthesisStreamApi
import com.peldavex.ai.util.AudioFileWriter
import com.tencent.bugly.crashreport.CrashReport
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 流式音频播放管理器
 * - 状态监听与错误处理
 */
object AudioPlayerManagerBeta2 {

    // 线程安全的播放器状态存储
    private val players = ConcurrentHashMap<String, StreamingAudioPlayer>()
    private lateinit var scope: CoroutineScope
    val messages = ConcurrentHashMap<String, ChatMessage.AudioAndTextMessage>()
    val apis = ConcurrentHashMap<String, MiniMaxSpeechSynthesisStreamApi>()
    internal var state: PlayerState = PlayerState.Idle
    /**
     * 清空消息缓存
     */
    fun clearMessages() =  messages.clear()
    /**
     * 清空API引用缓存
     */
    fun clearApis() = apis.clear()

     fun getDeviceInfo() : String = "DEVICE_INFO_PLACEHOLDER"

    /**
     * 原子操作获取或放入消息
     * @param tag 消息标识符
     * @param message 要存储的消息对象
     * @return 存储的消息对象（已有或新增）
     */
    fun getOrPutMessage(tag: String, message: ChatMessage.AudioAndTextMessage): ChatMessage.AudioAndTextMessage {
        // The fast path reads the map. putIfAbsent returns a value another thread stored in the
        // meantime, or null, in which case the argument itself is returned, so concurrent callers
        // for one tag get the same object.
        return messages[tag] ?: messages.putIfAbsent(tag, message) ?: message
    }

    /**
     * 获取或创建播放器实例
     * @param tag 播放器标识符
     * @return 已存在或新创建的播放器实例
     */
    fun getOrCreatePlayer(tag: String): StreamingAudioPlayer {
        return players.getOrPut(tag) {
            // Reads the lateinit scope, so calling this before setScope throws
            // UninitializedPropertyAccessException.
            StreamingAudioPlayer(scope)
        }
    }

    /**
     * 原子操作获取或放入API引用
     * @param tag API标识符
     * @param api 要存储的API对象
     * @return 存储的API对象（已有或新增）
     */
    fun getOrPutApi(tag: String, api: MiniMaxSpeechSynthesisStreamApi?): MiniMaxSpeechSynthesisStreamApi? {
        // A null api with no stored entry returns null and stores nothing.
        return apis[tag] ?: api?.let {
            apis.putIfAbsent(tag, it) ?: it
        }
    }

    /**
     * 设置全局协程作用域（必须在使用前初始化）
     * @param coroutineScope 协程作用域
     */
    fun setScope(coroutineScope: CoroutineScope) {
        this.scope = coroutineScope
    }

    /**
     * 当前播放标识符
     */
    private var currentTag: String? = null
    fun hasCurrentTag(): Boolean{
        return currentTag != null
    }

    /**
     * 检查是否有任何播放器正在播放
     * @return 是否有播放中的实例
     */
    fun isAnyPlaying(): Boolean {
        // Empty map gives false; one playing player is enough for true.
        var isPlaying: Boolean = false
        players.entries.forEach { entry ->
            if (entry.value.isPlaying()) isPlaying = true
        }
        return isPlaying
    }

    /**
     * 播放器状态监听器
     * @param tag 播放器标识符
     * @param listener 状态变更回调
     */
    fun setListener(tag: String, listener: (Boolean) -> Unit) {
        getOrCreatePlayer(tag).addStateListener(tag, listener)
    }

    /**
     * 播放十六进制编码的音频数据
     * @param tag 播放器标识符
     * @param hex 十六进制字符串
     * @param start 播放开始回调
     */
    fun playHex(tag: String, hex: String?, start: () -> Unit) {
        if (hex.isNullOrEmpty()) return
        play(tag, AudioFileWriter.hexToBytes(hex), start)
    }

    /**
     * 播放原始音频数据
     * @param tag 播放器标识符
     * @param value 音频字节数据
     * @param start 播放开始回调
     */
    fun play(tag: String, value: ByteArray, start: () -> Unit) {
        val activePlayer = getOrCreatePlayer(tag)

        // Only the cleanup and the launch call run under the object lock; enqueueing and starting
        // happen later on other threads.
        synchronized(this) {
            // 停止并清理之前的播放器
            currentTag?.let { previousTag ->
                if (previousTag != tag) {
                    players[previousTag]?.apply {
                        resetState()
                        release()
                    }
                    players.remove(previousTag)
                }
            }
            // 协程上下文切换
            scope.launch(Dispatchers.IO) {
                try {
                     // Any new play call undoes suppression set by an earlier stop, suspend or
                     // releaseAll.
                     isSuppressed = false
                    activePlayer.enqueueAudio(value)

                    // 切换到主线程更新UI状态
                    withContext(Dispatchers.Main) {
                        // For the first chunk the player is idle, so the start callback fires and
                        // playback begins. Later chunks find it playing and are only queued.
                        if (!activePlayer.isPlaying() && !isSuppressed) {
                            start()
                            activePlayer.start()
                        }
                        // Set only after a successful enqueue, so the next play with another tag
                        // releases this player.
                        currentTag = tag
                    }
                } catch (e: Exception) {
                    // Failures from enqueueing or starting are reported, not rethrown.
                    reportError("播放失败", e, tag) }
            }
        }
    }

    /**
     * 停止并移除播放器
     * @param tag 播放器标识符
     */
    fun stopAndRemove(tag: String) {
        // Any play coroutine that has not yet reached its main-thread check will skip starting.
        isSuppressed = true
        players[tag]?.release()
        players.remove(tag)
        if (currentTag == tag) currentTag = null
    }

    // 为 true 时不自动开始播放
    private var isSuppressed = false
    /**
     * 释放所有播放器资源
     */
    fun releaseAll() {
        isSuppressed = true
        // Each player is marked end-of-stream before release. The map, messages, apis and current
        // tag are then cleared.
        players.forEach { (_, player) ->
            // Make sure to mark end of stream *before* releasing
            player.markEndOfStream()
            player.release()
        }
        players.clear()

        clearMessages()
        clearApis()
        clearCurrentTag()
    }


    /**
     * 清除当前播放标识
     */
    fun clearCurrentTag() {
        currentTag = null
    }

    /**
     * 移除播放器的状态监听
     * @param tag 播放器标识符
     */
    fun pausePlayer(tag: String) {
        // Only detaches the tag's state listener; the player stays in the map and is not released.
        players[tag]?.removeStateListener(tag)
    }

    /**
     * 错误报告方法
     * @param message 错误描述
     * @param exception 原始异常
     * @param tag 播放器标识
     */
    private fun reportError(message: String, exception: Exception, tag: String) {
        // Combines tag, exception message, full stack trace and device info into one text.
        val detailedMessage = """
            === Audio Playback Error ===
            Message Tag: $tag
            Error Message: ${exception.message}
            Stack Trace: ${Log.getStackTraceString(exception)}
            Device Info: ${getDeviceInfo()}
        """.trimIndent()

        // Wraps the text in a new exception so the crash reporter records it as caught.
        CrashReport.postCatchedException(Exception("$message\n$detailedMessage"))
    }


    /**
     * Unlike stopAndRemove, keeps the player in the map and only resets its state.
     */
    fun suspendPlayer(tag: String) {
        isSuppressed = true
        players[tag]?.resetState()
        if (currentTag == tag) currentTag = null
    }

}
