/*
 * Streams raw 44.1 kHz mono 16-bit PCM chunks into an AudioTrack and reports progress and
 * completion to listeners. Producers call enqueueAudio and then markEndOfStream. start launches
 * playbackLoop on the IO dispatcher, which drains the queue into the track and reports seconds
 * played after each write. Once the stream has ended with an empty queue, it calls the completion
 * and state listeners on the main thread. release is used by the loop's exit, restart and outside
 * callers, and frees the track under the same lock as start; separate methods copy a PCM file into
 * a WAV file.
 */
package com.peldavex.ai.util.audio.streaming.beta2

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StreamingAudioPlayer(
    private val scope: CoroutineScope = GlobalScope
) {
    private var audioTrack: AudioTrack? = null
    private var playbackJob: Job? = null
    /**
     * Unbounded, so offer never rejects a chunk; producers add while the playback coroutine polls.
     */
    private val audioQueue: BlockingQueue<ByteArray> = LinkedBlockingQueue()
    /**
     * Keyed by tag, so a second listener under the same tag replaces the first.
     */
    private val stateListeners: MutableMap<String, (Boolean) -> Unit> = mutableMapOf()
    /**
     * Copy-on-write so listeners can change while notifyProgress iterates on the playback thread.
     */
    private val progressListeners: MutableList<(Double) -> Unit> = CopyOnWriteArrayList()

    private var completionListener: (() -> Unit)? = null

    /**
     * Only loop condition of playbackLoop; clearing it, as release and resetState do, ends the
     * loop.
     */
    private val playing = AtomicBoolean(false)

    /**
     * While set, the loop peeks instead of polling, so queued chunks are kept, not written.
     */
    private val pauseRequested = AtomicBoolean(false)
    private var released = false
    private val lock = Any() // 用于同步锁

    private var endOfStream: Boolean = false // 标记是否 audio 传输结束
    private val framesWritten = AtomicLong(0) // 已写入的字节数

    private companion object {
        // The track, the progress math and the WAV header all assume this format: 44100 × 2 =
        // 88200 bytes per second.
        const val SAMPLE_RATE = 44100
        const val CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO
        const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        const val BUFFER_MULTIPLIER = 2
        val BYTES_PER_SAMPLE = 2 // 16-bit PCM
    }

    fun enqueueAudio(data: ByteArray) {
        // After release(), chunks are dropped until start() or restart() clears released again.
        if (released) return
        endOfStream = false       // 有新数据就重置
        audioQueue.offer(data)
    }

    /**
     * Completion fires only once this is set and the queue is empty; a later enqueueAudio clears
     * it.
     */
    fun markEndOfStream() {
        endOfStream = true
    }

    fun addStateListener(tag: String, listener: (Boolean) -> Unit) {
        stateListeners[tag] = listener
    }

    fun removeStateListener(tag: String) {
        stateListeners.remove(tag)
    }

    fun clearStateListeners() {
        stateListeners.clear()
    }

    fun addProgressListener(listener: (Double) -> Unit) {
        progressListeners.add(listener)
    }
    fun removeProgressListener(listener: (Double) -> Unit) {
        progressListeners.remove(listener)
    }


    fun setCompletionListener(listener: () -> Unit) {
        completionListener = listener
    }

    //需要调用这个方法
    fun start(): Unit = synchronized(lock) {
        // While the flag is set, a second call launches no further loop.
        if (playing.get()) return
        playing.set(true)
        pauseRequested.set(false)
        released = false
        framesWritten.set(0)
        // A stream that ended before this start, with its audio still queued, stays ended.
        if (audioQueue.isEmpty()) endOfStream = false
        playbackJob = scope.launch(Dispatchers.IO) {
            playbackLoop()
        }
    }

    fun clearPauseRequest() {
        pauseRequested.set(false)
    }

    fun requestPause() {
        pauseRequested.set(true)
    }

    /**
     * Leaves the track alive; listeners hear false on the calling thread.
     */
    fun resetState() {
        playing.set(false)
        pauseRequested.set(false)
        audioQueue.clear()
        notifyStateListeners(false)
    }

    fun restart() {
        resetState()
        // createAudioTrack then clears released and builds a playing track, which a later start's
        // loop reuses instead of creating one.
        release()           // 确保旧线程完全停止
        createAudioTrack()  // 重新创建 track
    }

    private suspend fun playbackLoop() {
        createAudioTrack()
        while (playing.get()) {
            try {
                val paused = pauseRequested.get()
                // Paused peeks the head chunk; an empty queue before end of stream loops straight
                // back, after it yields null.
                val buffer = (if (paused) audioQueue.peek() else audioQueue.poll()) ?: if (endOfStream) null else {
                    continue
                }
                if (paused || buffer == null) {
                    // Keeps looping unless the stream has ended and nothing is queued, so an
                    // ended, empty stream completes even while paused.
                    if (!(endOfStream && audioQueue.isEmpty())) continue
                } else {
                    // A chunk already polled is dropped if the player was released or the track is
                    // gone or not playing.
                    if (released) break

                    val track = audioTrack ?: break

                    if (track.playState != AudioTrack.PLAYSTATE_PLAYING) break

                    track.write(buffer, 0, buffer.size)
                    // Progress counts buffer.size, not the value write returns.
                    notifyProgress(buffer.size)
                    continue
                }
            } catch (e: Exception) {
                e.printStackTrace()
                break
            }
            // 传输结束且队列已空：在主线程通知播放完成
            withContext(Dispatchers.Main) {
                completionListener?.invoke()
                notifyStateListeners(true)
            }
            break
        }
        // On every exit path; a no-op when release already ran.
        release()
    }

    private fun createAudioTrack(): Unit = synchronized(lock) {
        if (audioTrack != null && !released) return

        if (released) {
            // 重置 released 状态以便重新创建
            released = false
        }

        try {
            // Twice the platform minimum, e.g. a minimum of 3528 bytes gives 7056.
            val minBufferSize = AudioTrack.getMinBufferSize(
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                ENCODING
            ) * BUFFER_MULTIPLIER

            audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                ENCODING,
                minBufferSize,
                AudioTrack.MODE_STREAM
            ).also { it.play() }
        } catch (e: Exception) {
            // On failure audioTrack stays null and playbackLoop exits at its null check.
            e.printStackTrace()
        }
    }

    fun isPlaying(): Boolean {
        return playing.get()
    }

    fun release(): Unit = synchronized(lock) {
        if (released) return
        try {
            // Cancelling alone does not stop the loop, which checks only the playing flag cleared
            // below.
            playbackJob?.cancel()
            playbackJob = null
            audioQueue.clear()
            audioTrack?.let {
                if (it.playState != AudioTrack.PLAYSTATE_STOPPED) it.stop()
                it.release()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            audioTrack = null
            released = true
            playing.set(false)
            pauseRequested.set(false)
        }
    }

    private fun notifyStateListeners(completed: Boolean) {
        stateListeners.forEach { (_, listener) ->
            try {
                listener(completed)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun notifyProgress(bytesWritten: Int) {
        // Bytes over 88200 per second, e.g. ten 8820-byte chunks give 1.0.
        val total = framesWritten.addAndGet(bytesWritten.toLong()).toDouble() / (SAMPLE_RATE * BYTES_PER_SAMPLE)
        if (progressListeners.isEmpty()) return
        progressListeners.forEach { it(total) }
    }

    suspend fun convertPcmToWavAsync(pcmPath: String, wavPath: String): Boolean = withContext(Dispatchers.IO) {
        // Any failure, including a missing input file, comes back as false.
        try {
            convertPcmToWav(pcmPath, wavPath)
            true
        } catch (e: Exception) {
            false
        }
    }

    @Throws(IOException::class)
    private fun convertPcmToWav(pcmPath: String, wavPath: String) {
        FileInputStream(pcmPath).use { pcmFile ->
            FileOutputStream(wavPath).use { wavFile ->
                val pcmSize = pcmFile.channel.size()

                // 写 WAV 文件头
                writeWavHeader(wavFile, pcmSize, SAMPLE_RATE, 1, 2)

                // 拷贝 PCM 数据
                val buffer = ByteArray(1024)
                var bytesRead: Int
                do {
                    bytesRead = pcmFile.read(buffer)
                    if (bytesRead != -1) wavFile.write(buffer, 0, bytesRead)
                } while (bytesRead != -1)
            }
        }
    }

    @Throws(IOException::class)
    private fun writeWavHeader(
        out: FileOutputStream,
        totalAudioLen: Long,
        sampleRate: Int,
        channels: Int,
        bytesPerSample: Int
    ) {
        // RIFF size is file size minus 8, e.g. 88200 data bytes give 88236.
        val totalDataLen = totalAudioLen + 36
        val byteRate = sampleRate * channels * BYTES_PER_SAMPLE

        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray())
        header.putInt(totalDataLen.toInt())
        header.put("WAVE".toByteArray())
        header.put("fmt ".toByteArray())
        header.putInt(16) // Subchunk1Size
        header.putShort(1) // AudioFormat PCM
        header.putShort(channels.toShort())
        header.putInt(sampleRate)
        header.putInt(byteRate)
        header.putShort((channels * BYTES_PER_SAMPLE).toShort())
        header.putShort(16)
        header.put("data".toByteArray())
        header.putInt(totalAudioLen.toInt())

        out.write(header.array())
    }
}
