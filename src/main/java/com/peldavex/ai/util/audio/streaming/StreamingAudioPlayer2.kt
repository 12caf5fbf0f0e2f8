/*
 * Plays a stream of 16-bit mono PCM chunks at 44100 Hz through an Android AudioTrack, fed by a
 * blocking queue that producers fill with raw bytes or hex strings. start() launches an IO
 * coroutine that builds the track and runs playNextChunk, which drains the queue until a poll
 * comes back empty, then releases the track and tells completion listeners whether it ended
 * cleanly. The isPlaying, isPaused and isReleased flags are shared between callers and that
 * coroutine, and the lock guards creating and releasing the track. Failures are logged and, unless
 * AppConfig.isGoogleShop() is true, posted to CrashReport with device details. Separately, a PCM
 * file can be turned into a WAV file by prefixing a 44-byte header.
 */
package com.peldavex.ai.util.audio.streaming

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import app.settings.AppConfig
import com.peldavex.ai.util.AudioFileWriter
import com.peldavex.ai.util.HashUtil
import com.tencent.bugly.crashreport.CrashReport
import logging.Logger
import app.storage.FileHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A single object, so all queue, track and listener state is process-wide and only one stream
 * plays at a time.
 */
object StreamingAudioPlayer2 {

    private const val SAMPLE_RATE = 44100
    private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO
    private const val ENCODING_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    /**
     * The no-argument LinkedBlockingQueue has Integer.MAX_VALUE capacity, so offer only returns
     * false once that many chunks are waiting; chunks play in arrival order.
     */
    private val audioQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()

    /**
     * Volatile so the playback coroutine sees a track that another thread created or cleared under
     * lock.
     */
    @Volatile
    private var audioTrack: AudioTrack? = null

    /**
     * Not cleared when the job ends; resume() looks at its cancelled and completed state to decide
     * whether to start again.
     */
    private var playbackJob: Job? = null
    private val isPlaying = AtomicBoolean(false)
    private val isPaused = AtomicBoolean(false)
    /**
     * Set by releaseResources and cleared by start(); while true, initAudioTrack will not build a
     * track and the playback loop exits after its next poll.
     */
    private val isReleased = AtomicBoolean(false)
    private val lock = Any()
    private val progressListeners = CopyOnWriteArrayList<(Double) -> Unit>()
    /**
     * Running count of bytes handed to the track since the last start(), turned into seconds by
     * reportProgress.
     */
    private val bytesWritten = AtomicLong(0L)
    /**
     * Keyed by tag, so adding a listener under a tag already present replaces the earlier one.
     */
    private val completionListeners = ConcurrentHashMap<String, (Boolean) -> Unit>()

    /**
     * 进度监听器（已写入音频的秒数）
     */
    fun addProgressListener(listener: (Double) -> Unit) {
        // Listeners receive cumulative seconds, not a fraction; for example 88200 bytes written
        // gives 1.0.
        progressListeners.add(listener)
    }

    fun enqueueHexData(hexString: String) {
        if (hexString.isBlank()) return
        try {
            // Odd-length input gets a leading zero so the digits pair up into whole bytes; for
            // example "abc" becomes "0abc", two bytes.
            val adjustedHex = if (hexString.length % 2 != 0) "0$hexString" else hexString
            val data = AudioFileWriter.hexToBytes(adjustedHex)
            enqueueData(data)
        } catch (e: Exception) {
            Logger.logException(e, "Failed to convert hex string to byte array")
            reportError("HexConversionFailure", e)
        }
    }

    // 添加持续播放的逻辑  可续传
    fun start() {
        // Only a caller that finds playback stopped gets past this; a second start() while playing
        // does nothing.
        if (!isPlaying.compareAndSet(false, true)) return
        isPaused.set(false)
        // Clearing the released flag lets initAudioTrack build a new track after the previous
        // session released its own.
        isReleased.set(false)
        bytesWritten.set(0L)

        // A fresh scope per call; the job is kept so releaseResources can cancel it and resume()
        // can inspect it.
        playbackJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                initAudioTrack()
                // initAudioTrack catches its own exceptions and leaves the track null, so failure
                // is detected here and reported to listeners as false.
                if (audioTrack == null) {
                    notifyPlaybackComplete(false)
                    return@launch
                }
                playNextChunk()
            } catch (e: Exception) {
                Logger.logException(e, "Playback thread encountered error")
                reportError("PlaybackThreadFailure", e)
            }
        }
    }

    // 音频播放完成后调用，通知完成
    fun notifyPlaybackComplete(success: Boolean) {
        // Cleared before listeners run, so isPlaying() reads false inside them; each listener is
        // wrapped on its own so one throwing does not skip the rest.
        isPlaying.set(false)
        for ((tag, listener) in completionListeners) {
            try {
                listener(success)      // notify listener
            } catch (e: Exception) {
                Logger.logException(e, "Listener failed for $tag")
                reportError("PlaybackCompleteListenerFailure", e)
            }
        }
    }

    /**
     * Only files directly in the cache directory whose names end in ".temp" are removed;
     * subdirectories are not searched.
     */
    fun deleteTempFiles(context: Context) {
        val saveDir = File(FileHelper.getCacheDir(context))
        if (saveDir.exists() && saveDir.isDirectory) {
            // 遍历目录中的文件时加空检查
            val files = saveDir.listFiles() ?: return

            files.forEach { file ->
                val fileName = file.name
                if (fileName.endsWith(".temp")) {
                    file.delete()
                }
            }
        }
    }

    fun deleteCachedFile(context: Context, key: String) {
        // The directory string and the hash of the key are joined by plain concatenation, with no
        // separator added here.
        val path = FileHelper.getCacheDir(context) + HashUtil.hash(key)
        val file = File(path)
        if (file.exists()) file.delete()
    }

    // 重置播放状态和资源
    fun reset() {
        // Stopping first clears the queue and tells listeners false before the track is released.
        stop()
        releaseResources()
    }

    // 释放资源
    private fun releaseResources() {
        synchronized(lock) {
            // Only the first release after a start() proceeds; further calls return until start()
            // clears the flag.
            if (!isReleased.compareAndSet(false, true)) return
            try {
                playbackJob?.cancel()

                audioTrack?.apply {
                    // stop() is called only when the track is not already stopped, then the native
                    // resources are released.
                    if (playState != AudioTrack.PLAYSTATE_STOPPED) stop()
                    release()
                }
            } catch (e: Exception) {
                Logger.logException(e, "Failed to release AudioTrack")
                reportError("ReleaseFailure", e)
            } finally {
                // Cleared in finally so a later initAudioTrack can build a new track even when
                // stopping or releasing threw.
                audioTrack = null
                Logger.info("Resources released successfully")
            }
        }
    }
    fun clearCompletionListeners() {
        completionListeners.clear()
    }

    /**
     * 暂停播放
     */
    fun pause() {
        // Only sets the flag: the playback loop holds further chunks, but the track is not paused,
        // so audio already written still plays out.
        isPaused.set(true)
    }

    @Throws(IOException::class)
    private fun writeWavHeader(
        out: FileOutputStream, audioDataSize: Long, sampleRate: Int, channels: Int, bytesPerSample: Int
    ) {
        // The RIFF chunk size counts everything after its own 8-byte prefix; for 88200 data bytes
        // it is 88200 + 44 - 8 = 88236.
        val totalDataSize = audioDataSize + 44 - 8
        // Bytes per second for 16-bit samples; for 44100 Hz mono this is 44100 × 1 × 2 = 88200.
        val byteRate = sampleRate * channels * 2

        val header = ByteBuffer.allocate(44).apply {
            order(ByteOrder.LITTLE_ENDIAN)
            // RIFF header
            put("RIFF".toByteArray())
            putInt(totalDataSize.toInt())
            put("WAVE".toByteArray())

            // fmt subchunk
            put("fmt ".toByteArray())
            putInt(16)  // Subchunk1Size for PCM
            putShort(1) // AudioFormat PCM = 1
            putShort(channels.toShort()) // NumChannels
            putInt(sampleRate) // SampleRate
            putInt(byteRate) // ByteRate
            putShort((channels * 2).toShort()) // BlockAlign
            putShort(16) // BitsPerSample

            // data subchunk
            put("data".toByteArray())
            putInt(audioDataSize.toInt()) // Subchunk2Size
        }
        out.write(header.array())
    }

    fun enqueueData(data: ByteArray) {
        // Empty chunks are dropped so the playback loop never writes zero bytes.
        if (data.isEmpty()) return
        try {
            // offer does not block; a false return is only logged and the chunk is lost.
            if (!audioQueue.offer(data)) {
                Logger.warn("Failed to offer data to buffer queue, queue might be full")
            }
        } catch (e: Exception) {
            Logger.logException(e, "Failed to enqueue audio data")
            reportError("EnqueueDataFailure", e)
        }
    }

    /**
     * 传递错误信息至 Bugly
     */
    private fun reportError(tag: String, e: Throwable) {
        // Builds where isGoogleShop() is true only log locally and send nothing to CrashReport.
        if (AppConfig.isGoogleShop()) {
            Logger.logException(e, "Error reported to Bugly: $tag")
            return
        }
        try {
            val deviceInfo = collectDeviceInfo()
            val debugInfo = StringBuilder().apply {
                append("发生时间: ${System.currentTimeMillis()}\n")
                append("错误标签: $tag\n")
                append("$deviceInfo\n")  // 添加设备信息
                append("缓冲区大小: ${audioQueue.size}\n")
                append("当前播放状态: ${isPlaying.get()}\n")
                append("当前暂停状态: ${isPaused.get()}\n")
                append("当前释放状态: ${isReleased.get()}\n")
            }

            // The original throwable is kept as the cause, so the report carries both this state
            // snapshot and the original stack trace.
            CrashReport.postCatchedException(
                Exception("Debug Info - $debugInfo", e)
            )
        } catch (e: Exception) {
            Logger.logException(e, "Failed to report error to Bugly")
        }
    }

    /**
     * Any exception while reading build fields yields a one-line message instead, so reportError
     * can still post a report.
     */
    fun collectDeviceInfo(): String {
        return try {
            val sb = StringBuilder()
            sb.append("Device Info:\n")
            sb.append("MODEL: ${Build.MODEL}\n")
            sb.append("BRAND: ${Build.BRAND}\n")
            sb.append("MANUFACTURER: ${Build.MANUFACTURER}\n")
            sb.append("PRODUCT: ${Build.PRODUCT}\n")
            sb.append("DEVICE: ${Build.DEVICE}\n")
            sb.append("BOARD: ${Build.BOARD}\n")
            sb.append("HARDWARE: ${Build.HARDWARE}\n")
            sb.append("FINGERPRINT: ${Build.FINGERPRINT}\n")
            sb.append("DISPLAY: ${Build.DISPLAY}\n")

            sb.append("\nSystem Version:\n")
            sb.append("SDK_INT: ${Build.VERSION.SDK_INT}\n")
            sb.append("RELEASE: ${Build.VERSION.RELEASE}\n")
            sb.append("INCREMENTAL: ${Build.VERSION.INCREMENTAL}\n")
            sb.append("CODENAME: ${Build.VERSION.CODENAME}\n")

            sb.append("\nApp Version:\n")
            sb.append("Version Name: ${AppConfig.getVersionName()}\n")

            sb.append("\nROM Info:\n")
            sb.append("ROM: ${detectRomName()}\n")
            sb.toString()
        } catch (e: Exception) {
            "Failed to collect device info: ${e.message}"
        }
    }

    private fun detectRomName(): String {
        // The lowercased brand is tested by substring in the order listed; the first match wins
        // and anything unmatched gets the default label.
        val brand = Build.BRAND.lowercase(Locale.getDefault())
        return when {
            brand.contains("xiaomi") -> "MIUI"
            brand.contains("huawei") -> "EMUI"
            brand.contains("meizu") -> "Flyme"
            brand.contains("oppo") -> "ColorOS"
            brand.contains("vivo") -> "Funtouch OS"
            brand.contains("samsung") -> "One UI"
            brand.contains("sony") -> "Xperia UI"
            brand.contains("htc") -> "HTC Sense"
            brand.contains("lg") -> "LG UX"
            brand.contains("google") -> "Pixel Experience"
            else -> "AOSP / Unknown"
        }
    }

    /**
     * 初始化 AudioTrack
     */
    private fun initAudioTrack() {
        synchronized(lock) {
            // Returns without building when a track already exists or resources have been
            // released.
            if (audioTrack != null || isReleased.get()) return
            try {
                // The buffer is twice the platform minimum for 44100 Hz mono 16-bit output.
                val bufferSize = AudioTrack.getMinBufferSize(
                    SAMPLE_RATE, CHANNEL_CONFIG, ENCODING_FORMAT
                ) * 2

                audioTrack = AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE,
                    CHANNEL_CONFIG,
                    ENCODING_FORMAT,
                    bufferSize,
                    AudioTrack.MODE_STREAM
                ).apply {
                    // Started at once so that in stream mode each write plays as it arrives;
                    // writeToAudioTrack also drops data unless the track is in the playing state.
                    play()
                }

                Logger.info("AudioTrack initialized successfully")
            } catch (e: Exception) {
                Logger.logException(e, "Failed to initialize AudioTrack")
                reportError("AudioTrackInitFailure", e)
            }
        }
    }

    fun addCompletionListener(tag: String, listener: (Boolean) -> Unit) {
        completionListeners[tag] = listener
    }

    fun removeCompletionListener(tag: String) {
        completionListeners.remove(tag)
    }


    /**
     * 检查是否正在播放
     */
    fun isPlaying(): Boolean = isPlaying.get()

    private fun writeToAudioTrack(data: ByteArray) {
        // With no track or a track not playing, the chunk is silently dropped, yet the caller
        // still counts its bytes toward progress.
        val track = audioTrack ?: return
        if (track.playState != AudioTrack.PLAYSTATE_PLAYING) {
            Logger.warn("AudioTrack is not in playing state")
            return
        }

        // Only the two listed error codes throw; every other result goes to the verbose log.
        val result = track.write(data, 0, data.size)
        when (result) {
            AudioTrack.ERROR_INVALID_OPERATION,
            AudioTrack.ERROR_BAD_VALUE,
            -> {
                Logger.error("Write failed with error code $result")
                reportError("AudioWriteFailure", Exception("AudioTrack write error: $result"))
                // Thrown into playNextChunk's catch, which releases the track and reports
                // completion as false.
                throw RuntimeException("AudioTrack write error: $result")
            }

            else -> {
                Logger.verbose("Wrote ${data.size} bytes to AudioTrack")
            }
        }
    }

    private fun reportProgress(bytes: Int) {
        // With no listeners registered the count is not advanced, so bytes played during that time
        // are left out of later progress values.
        if (progressListeners.isEmpty()) return
        val total = bytesWritten.addAndGet(bytes.toLong())
        // 44100 × 2 = 88200 bytes per second; after 44100 bytes the listeners get 0.5.
        val expectedTotal = SAMPLE_RATE * 2.0  // 每秒字节数（单声道 16 位）
        val progress = total / expectedTotal
        progressListeners.forEach { it(progress) }
    }

    /**
     * 停止播放并清理资源
     */
    fun stop() {
        // Acts only while playing; queued chunks are discarded and listeners told false, and the
        // loop exits at its next isPlaying check.
        if (!isPlaying.compareAndSet(true, false)) return
        audioQueue.clear()
        notifyPlaybackComplete(false)
    }

    fun resume() {
        // Acts only if paused. A running loop just sees the flag cleared and carries on; a
        // cancelled, completed or missing job leads to start(), which returns early if isPlaying
        // is still true.
        if (!isPaused.compareAndSet(true, false)) return
        playbackJob?.let {
            if (it.isCancelled) {
                it.cancel()
                start()
            } else if (it.isCompleted) {
                start()
            }
        } ?: start()
    }

    /**
     * Loops until the queue stays empty past one poll or resources are released, and waits
     * while playback is paused. Each of those exits sets hasData to false. A stop() only flips
     * isPlaying and leaves hasData true.
     */
    private suspend fun playNextChunk() {
        var hasData = true
        var success = true
        try {
            // NonCancellable 始终处于活动状态，循环只由 isPlaying 控制
            @Suppress("DEPRECATION")
            while (NonCancellable.isActive && isPlaying.get()) {
                // While paused, queued chunks stay in the queue until resume.
                while (isPaused.get() && isPlaying.get() && !isReleased.get()) Thread.sleep(50)
                // The poll waits at most 50 ms, so a gap longer than that between chunks ends the
                // session; a producer that pauses for 60 ms finds the track released and must call
                // start() again.
                val data = withTimeoutOrNull(5000) {
                    audioQueue.poll(50, TimeUnit.MILLISECONDS)
                }

                // Checking the released flag stops the loop after reset() even when a chunk was
                // available.
                if (data == null || isReleased.get()) {
                    hasData = false
                    break  // 跳出循环
                }
                // A write error throws out of the loop into the catch, which marks the session as
                // failed.
                writeToAudioTrack(data)
                reportProgress(data.size)
            }
        } catch (e: Exception) {
            hasData = false
            success = false
            Logger.logException(e, "Error while playing next chunk")
        }
        // Runs on every exit path, so each session ends with its track released and the next
        // start() builds a new one.
        releaseResources()
        // Reports success when the loop ended on its own and failure on an error. After stop(), the
        // listeners were already told false there, so they are not notified a second time.
        if (!hasData) notifyPlaybackComplete(success)
    }

    @Throws(IOException::class)
    fun convertPcmToWav(pcmFilePath: String, wavFilePath: String) {
        val pcmInputStream = FileInputStream(pcmFilePath)
        val wavOutputStream = FileOutputStream(wavFilePath)
        try {
            // The header needs the data length up front, so it is taken from the input file size
            // before copying.
            val totalAudioLen = pcmInputStream.channel.size()

            writeWavHeader(
                wavOutputStream,
                totalAudioLen,
                44100,  // Sample rate
                1,      // Mono
                2       // 16-bit PCM
            )

            // Samples are copied unchanged in 1 KB blocks after the header.
            val buffer = ByteArray(1024)
            var bytesRead: Int
            do {
                bytesRead = pcmInputStream.read(buffer)
                if (bytesRead != -1) {
                    wavOutputStream.write(buffer, 0, bytesRead)
                }
            } while (bytesRead != -1)
        } finally {
            pcmInputStream.close()
            wavOutputStream.close()
        }
    }

    /**
     * Runs the copy on the IO dispatcher and returns any Exception as Result.failure instead of
     * throwing; success always carries true.
     */
    suspend fun convertPcmToWavAsync(pcmPath: String, wavPath: String): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                convertPcmToWav(pcmPath, wavPath)
                Result.success(true)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
}
