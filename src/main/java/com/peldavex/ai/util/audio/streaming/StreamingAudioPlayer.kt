/*
 * Plays 16-bit mono PCM at 44100 Hz as it arrives, and converts PCM files into WAV files.
 * Producers call enqueue or enqueueHex to put chunks on an unbounded queue. start launches a
 * thread that runs playLoop, which creates the AudioTrack, writes each chunk and reports elapsed
 * seconds to progress listeners. The loop ends when the queue stays empty for 50 ms, when
 * requestStop was called, when playing is cleared, or when a write cannot happen. It then releases
 * the track and, if it drained, calls onDrained and the completion listeners with true. All state
 * lives in this singleton and is shared across threads, with lock guarding track creation and
 * release.
 */
package com.peldavex.ai.util.audio.streaming

import android.content.Context
import android.media.AudioFormat
import android.media.AudioTrack
import com.peldavex.ai.util.AudioFileWriter
import com.peldavex.ai.util.HashUtil
import app.storage.FileHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object StreamingAudioPlayer {
    private const val SAMPLE_RATE = 44100
    private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO
    private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

    private var audioTrack: AudioTrack? = null
    private var playbackThread: Thread? = null

    /**
     * Set by start and cleared by stop, flushAndStop and notifyCompletion; start returns early
     * while it is true.
     */
    private var playing = AtomicBoolean(false)
    private var stopRequested = AtomicBoolean(false)
    private val lock = Any()

    // 释放标记，防止重复 release
    private var released = AtomicBoolean(false)

    /**
     * 超大的队列，写入不阻塞
     */
    private val pcmQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()

    // 初始化并开始播放
    private fun ensureAudioTrack() {
        synchronized(lock) {
            // 只在还没有 AudioTrack 时创建
            if (audioTrack == null) {
                // Clearing the flag lets releaseTrack release this new track later.
                if (released.get()) released.set(false)
                val minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
                val bufferSize = minBufferSize * 2

                val track = AudioTrack(
                    android.media.AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    CHANNEL_CONFIG,
                    AUDIO_FORMAT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
                )
                // The track is started before any data is written, so the playState check in
                // playLoop sees PLAYSTATE_PLAYING.
                track.play()
                audioTrack = track
            }
        }
    }

    // 写入 pcm 数据
    fun enqueue(data: ByteArray) {
        try {
            // The queue has no capacity limit, so offer accepts every chunk without blocking the
            // producer.
            pcmQueue.offer(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun writeWavHeader(
        outputStream: FileOutputStream,
        totalAudioLen: Long,
        sampleRate: Int,
        channels: Int,
        bitDepth: Int
    ) {
        // The RIFF size counts the bytes after its own 8-byte prefix: 36 header bytes plus the
        // data, so 88200 data bytes give 88236.
        val totalDataLen = totalAudioLen + 36
        val header = ByteBuffer.allocate(44)
        header.order(ByteOrder.LITTLE_ENDIAN)

        header.put("RIFF".toByteArray())
        header.putInt(totalDataLen.toInt())
        header.put("WAVE".toByteArray())
        header.put("fmt ".toByteArray())
        header.putInt(16)
        header.putShort(1) // PCM
        header.putShort(channels.toShort())
        header.putInt(sampleRate)
        // Assumes 2 bytes per sample; for mono at 44100 Hz this is 44100 × 1 × 2 = 88200 bytes per
        // second.
        header.putInt(sampleRate * channels * 2) // byte rate
        header.putShort((channels * 2).toShort()) // block align
        header.putShort(16) // bits per sample
        header.put("data".toByteArray())
        header.putInt(totalAudioLen.toInt())

        outputStream.write(header.array())
    }

    fun convertPcmToWav(pcmFilePath: String, wavFilePath: String) {
        FileInputStream(pcmFilePath).use { pcmInputStream ->
            FileOutputStream(wavFilePath).use { wavOutputStream ->

                val totalAudioLen = pcmInputStream.channel.size()
                // The length fields come from the PCM file size read before copying, and the
                // header always describes 44100 Hz mono.
                writeWavHeader(wavOutputStream, totalAudioLen, SAMPLE_RATE, 1, 2)

                val buffer = ByteArray(1024)
                var bytesRead: Int
                // Copies in 1024-byte blocks until read returns -1 at end of file.
                while (pcmInputStream.read(buffer).also { bytesRead = it } != -1) {
                    wavOutputStream.write(buffer, 0, bytesRead)
                }
            }
        }
    }

    suspend fun convertPcmToWavAsync(pcmPath: String, wavPath: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                convertPcmToWav(pcmPath, wavPath)
                return@withContext true
            } catch (e: Exception) {
                return@withContext false
            }
        }

    private fun playLoop() {
        ensureAudioTrack()
        var drained = false

        while (playing.get()) {
            try {
                // Waits up to 50 ms for the next chunk; a producer that pauses longer than that
                // ends playback.
                val data = pcmQueue.poll(50, TimeUnit.MILLISECONDS)
                if (data == null) {
                    // Counts as drained only if playing is still set, so an outside stop during
                    // the wait reports no completion.
                    drained = playing.get()
                    break
                }
                if (stopRequested.get()) {
                    // A requested stop still counts as drained, so completion is reported with
                    // true.
                    drained = true
                    break
                }

                // Writes only while the track exists, is not released and is playing; otherwise
                // the loop falls through to break and reports nothing.
                if (!released.get() && audioTrack != null && audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack?.write(data, 0, data.size)
                    reportProgress(data.size)
                    continue
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 无法写入或出现异常时结束，不通知完成
            break
        }

        // Runs on the playback thread, so the drained callback and completion listeners below are
        // called from that thread too.
        releaseTrack()
        if (drained) {
            onDrained?.invoke()
            notifyCompletion(true)
        }
    }

    private fun reportProgress(frames: Int) {
        // 监听器为空说明不希望反馈进度，避免高频的计算
        if (progressListeners.isEmpty()) return
        val bytesPerSample = 2
        // Elapsed seconds equal total bytes divided by 44100 × 2; for example, 176400 bytes
        // written gives 2.0 seconds.
        val time = playedFrames.addAndGet(frames.toLong()).toDouble() / (SAMPLE_RATE * bytesPerSample)
        for (listener in progressListeners) {
            listener(time)
        }
    }

    // 释放资源
    private fun releaseTrack() {
        // 增加同步阻塞，防止释放的一瞬间错误的去访问.
        synchronized(lock) {
            // 防止多次重复
            if (released.compareAndSet(false, true)) {
                try {
                    // When reached from playLoop, this interrupts the calling thread itself, which
                    // is about to exit.
                    playbackThread?.interrupt()
                    playbackThread = null
                    audioTrack?.apply {
                        if (playState != AudioTrack.PLAYSTATE_STOPPED) stop()
                        release()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Clearing the reference lets ensureAudioTrack build a fresh track on the next
                    // start.
                    audioTrack = null
                }
            }
        }
    }

    // 用于通知播放结束
    private var onDrained: (() -> Unit)? = null
    /**
     * Only one drained callback is kept; a new one replaces the old, and it runs before the
     * completion listeners.
     */
    fun setDrainedListener(listener: () -> Unit) {
        onDrained = listener
    }

    fun start() {
        // A second start while playing is ignored, so only one playback thread runs at a time.
        if (playing.get()) return
        playing.set(true)
        stopRequested.set(false)
        // Elapsed time restarts from zero for each session.
        playedFrames.set(0)
        val thread = Thread { playLoop() }
        thread.start()
        playbackThread = thread
    }

    // 主动停止
    fun stop() {
        // Because playing is cleared and the track released, playLoop exits with drained false, so
        // no completion is reported.
        playing.set(false)
        pcmQueue.clear()
        // 处理正常播放状态和正在执行操作的状态
        // 如果产生崩溃，忽略, 因为有时候可能在执行中
        releaseTrack()
    }

    // 可选：用于立即跳出 run 并标记播放终止
    fun requestStop() {
        stopRequested.set(true)
    }

    fun isPlaying(): Boolean = playing.get()

    fun clearStopRequest() {
        stopRequested.set(false)
    }

    fun flushAndStop() {
        // The track is not released here; playLoop releases it once it sees playing cleared, while
        // listeners hear false at once.
        playing.set(false)
        pcmQueue.clear()
        notifyCompletion(false)
    }

    fun enqueueHex(hexString: String) {
        if (hexString.isBlank()) return
        try {
            // 确保是偶数个字符（每两个字符表示一个字节），不够的补0
            val cleanHex = if (hexString.length % 2 == 0) {
                hexString
            } else {
                "0$hexString"
            }

            val bytes = AudioFileWriter.hexToBytes(cleanHex)
            enqueue(bytes)
        } catch (e: Exception) {
            // On a parsing failure the error is printed and the chunk is dropped.
            e.printStackTrace()
        }
    }

    fun deleteCachedFile(context: Context, key: String) {
        val cacheDir = FileHelper.getCacheDir(context)
        // The file name is the cache directory string joined to the key's hash; no separator is
        // added here.
        val cacheFile = File(cacheDir + HashUtil.hash(key))
        if (cacheFile.exists()) {
            cacheFile.delete()
        }
    }

    fun deleteTempFiles(context: Context) {
        val cacheDir = FileHelper.getCacheDir(context)
        val dir = File(cacheDir)

        if (dir.exists() && dir.isDirectory) {
            dir.listFiles()?.forEach { file ->
                if (file.name.contains(".temp")) {
                    file.delete()
                }
            }
        }
    }

    /**
     * 音频进度监听器
     */
    private val progressListeners = CopyOnWriteArrayList<(Double) -> Unit>()

    /**
     * 已经播放的字节数
     */
    private val playedFrames = AtomicLong(0)

    fun addProgressListener(listener: (Double) -> Unit) {
        // Adding any listener turns on the elapsed-time calculation in reportProgress.
        progressListeners.add(listener)
    }

    /**
     * 播放状态统一器
     */
    private val completionListeners: MutableMap<String, (Boolean) -> Unit> = ConcurrentHashMap()

    fun addCompletionListener(tag: String, listener: (Boolean) -> Unit) {
        // Registering again with the same tag replaces the earlier listener.
        completionListeners[tag] = listener
    }

    fun removeCompletionListener(tag: String) {
        completionListeners.remove(tag)
    }


    private fun notifyCompletion(finished: Boolean) {
        // Clearing playing lets start run again; an exception from one listener is swallowed so
        // the remaining listeners still run.
        playing.set(false)
        completionListeners.forEach {
            try {
                it.value.invoke(finished)
            } catch (e: Exception) {
            }
        }
    }

    fun clearListeners() {
        // Removes only completion listeners; progress listeners and the drained callback stay
        // registered.
        completionListeners.clear()
    }


}
