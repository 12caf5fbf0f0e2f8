package com.peldavex.ai.util.audio.streaming

import android.content.Context
import app.storage.FileHelper
import audio.AudioPlayer
import app.core.ActivityStack
import com.peldavex.ai.util.AudioFileWriter
import com.peldavex.ai.util.HashUtil
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The chat's voice playback, one for the process: streamed speech (hex PCM chunks from the
 * synthesis stream) through the shared StreamingAudioPlayer, and speech already cached as a WAV
 * file through AudioPlayer.
 *
 * play(key) sets what runs when key's sound ends; the end of the stream or of the cached file
 * then runs it once. Only one sound plays at a time, so a later play(key) replaces it.
 */
class AudioManager private constructor(context: Context) {

    companion object {
        private const val COMPLETION_TAG = "AudioManager"

        @Volatile
        private var sInstance: AudioManager? = null

        /** The shared manager, made with the application context on first use. */
        val instance: AudioManager
            get() = getInstance(null)

        /** The shared manager; a null context falls back to the application. */
        fun getInstance(context: Context?): AudioManager {
            sInstance?.let { return it }
            return synchronized(this) {
                sInstance ?: AudioManager(context ?: ActivityStack.getInstance().getApplication()).also { sInstance = it }
            }
        }
    }

    /** Cache paths of sound keys: the cache dir plus a hash of the key, without extension. */
    class CacheResolver(private val context: Context) {
        fun fileKey(key: String): String = FileHelper.getCacheDir(context) + HashUtil.hash(key)
    }

    private val appContext: Context = context.applicationContext ?: context
    @Volatile private var onComplete: (() -> Unit)? = null
    private var paused = false
    /** The key of the current sound and whether its stream has written a chunk yet. */
    @Volatile private var currentKey: String? = null
    @Volatile private var streamStarted = false

    init {
        StreamingAudioPlayer.addCompletionListener(COMPLETION_TAG) { drained ->
            val key = currentKey
            // The player's thread is interrupted by then (its file channels would close), so the
            // stream's cache is written on the IO dispatcher before the sound counts as ended.
            if (drained && key != null && streamStarted) {
                streamStarted = false
                CoroutineScope(Dispatchers.IO).launch {
                    saveStream(key)
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    fun cacheResolver(context: Context): CacheResolver = CacheResolver(context)

    /** The cache path of key's sound, without extension (the WAV is this plus ".wav"). */
    fun getFileName(key: String): String = cacheResolver(appContext).fileKey(key)

    /** onComplete runs once when key's sound (its stream or its cached file) ends. */
    fun play(key: String, onComplete: () -> Unit) {
        this.onComplete = onComplete
        currentKey = key
        streamStarted = false
    }

    /**
     * Looks for key's cached WAV: onSuccess gets its path when it exists, otherwise onError runs
     * and the caller streams the speech. The voice (mixTimbreId) is already part of the key here.
     */
    fun requestAudio(
        path: String,
        mixTimbreId: String?,
        onSuccess: (String) -> Unit,
        onError: () -> Unit
    ) {
        val wavPath = getFileName(path) + ".wav"
        if (FileHelper.exists(wavPath)) onSuccess(wavPath) else onError()
    }

    /** Plays a cached WAV file; the current sound's onComplete runs when it ends. */
    fun startAudio(wavPath: String) {
        paused = false
        val callback = onComplete
        // A file stopped after another sound became current must not end that sound.
        AudioPlayer.getInstance().play(wavPath) { if (onComplete === callback) finish() }
    }

    /**
     * Queues one hex chunk of the stream and appends it to the current sound's raw cache
     * ("<file>.temp", kept as the raw file and its WAV once the stream has played to its end).
     * The first chunk after the player went idle starts it, and onStart runs then.
     */
    fun startPlayback(hexData: String, onStart: () -> Unit) {
        paused = false
        currentKey?.let { key ->
            FileOutputStream(getFileName(key) + ".temp", streamStarted).use { it.write(AudioFileWriter.hexToBytes(hexData)) }
            streamStarted = true
        }
        StreamingAudioPlayer.enqueueHex(hexData)
        if (!StreamingAudioPlayer.isPlaying()) {
            StreamingAudioPlayer.start()
            onStart()
        }
    }

    /** True after stop() cut a stream short, until the next playback starts. */
    fun isPaused(): Boolean = paused

    /** Stops the stream and drops its queued PCM and raw cache; the current sound ends without its onComplete. */
    fun stop() {
        if (StreamingAudioPlayer.isPlaying()) paused = true
        onComplete = null
        StreamingAudioPlayer.stop()
        StreamingAudioPlayer.flushAndStop()
        StreamingAudioPlayer.deleteTempFiles(appContext)
    }

    /** Stops the stream and any cached file playing. */
    fun stopAll() {
        stop()
        AudioPlayer.getInstance().stop()
    }

    /** key's stream played to its end: its raw PCM and WAV become the cache. */
    private suspend fun saveStream(key: String) {
        val temp = File(getFileName(key) + ".temp")
        val raw = File(getFileName(key))
        raw.delete()
        if (temp.renameTo(raw)) StreamingAudioPlayer.convertPcmToWavAsync(raw.path, raw.path + ".wav")
    }

    private fun finish() {
        val callback = onComplete
        onComplete = null
        callback?.invoke()
    }
}
