/*
 * Plays cached or streamed audio through AudioPlayer and reports progress to a caller's callback
 * as PlaybackState values. play looks for a WAV file next to the key from the cache resolver: if
 * one exists it reports PLAYING and plays it, otherwise it reports only LOADING. playFromCache and
 * playStreamingAudio first have StreamingAudioPlayer turn raw PCM into path.wav and then play that
 * file. The two nested callbacks turn AudioPlayer's finished flag into COMPLETED or ERROR.
 */
package com.peldavex.ai.util.audio.streaming

import android.content.Context
import app.storage.FileHelper
import java.io.File
import java.io.FileOutputStream
import audio.AudioPlayer

class AudioPlayerControllerOld() {

    /**
     * Callbacks keyed by the audio string passed to play; a later play with the same key replaces
     * the earlier entry, and removeAndStop drops it.
     */
    val listeners: MutableMap<String, (PlaybackState) -> Unit> = mutableMapOf()


    suspend fun play(
        context: Context,
        audio: String,
        author: String,
        newListener: (PlaybackState) -> Unit
    ) {
        listeners[audio] = newListener
        // The resolved path has no extension; the playable WAV copy lives at path plus ".wav".
        val path = AudioManager.instance.cacheResolver(context).fileKey(audio)
        if (FileHelper.exists("$path.wav")) {
            newListener(PlaybackState.PLAYING)
            AudioPlayer.instance.play("$path.wav", CacheCompletionCallback(newListener))
        } else {
            // With no WAV on disk the caller only receives LOADING; nothing here starts fetching
            // the audio.
            reportLoading(audio, path, newListener)
        }
    }

    suspend fun playFromCache(
        tag: String,
        path: String,
        onStateChanged: (PlaybackState) -> Unit
    ) {
        onStateChanged(PlaybackState.LOADING)
        // True when the PCM at path was copied into path.wav; false when reading or writing threw.
        val duplicate = StreamingAudioPlayer.convertPcmToWavAsync(path, "$path.wav")
        if (duplicate) {
            onStateChanged(PlaybackState.PLAYING)
            AudioPlayer.instance.play("${path}.wav", CacheCompletionCallback(onStateChanged))
        } else {
            onStateChanged(PlaybackState.ERROR)
            // After a failed conversion the raw PCM file is deleted so it is not reused, and the
            // listener gets LOADING right after ERROR.
            val pcmFile = File(path)
            pcmFile.delete()
            reportLoading(tag, path, onStateChanged)
        }
    }

    suspend fun playStreamingAudio(filePath: String, onStateChanged: (PlaybackState) -> Unit) {
        // Streamed data is read from the ".temp" file; if conversion fails, no state is reported
        // at all.
        val duplicate = StreamingAudioPlayer.convertPcmToWavAsync("$filePath.temp", "$filePath.wav")
        if (duplicate) {
            onStateChanged(PlaybackState.PLAYING)
            AudioPlayer.instance.play("${filePath}.wav", StreamCompletionCallback(onStateChanged))
        }
    }


    class StreamCompletionCallback(
        private val newListener: (PlaybackState) -> Unit
    ) : AudioPlayer.PlayStateListener {
        override fun onPlayStateChanged(finished: Boolean) {
            if (finished) {
                newListener.invoke(PlaybackState.COMPLETED)
            } else {
                newListener.invoke(PlaybackState.ERROR)
            }

        }
    }

    /**
     * Replaces any existing path.wav with path.temp by renaming it; does nothing when no temp file
     * exists.
     */
    fun promoteTempFile(path: String) {
        val tempFile = File("$path.temp")
        val finalFile = File("$path.wav")
        if (tempFile.exists()) {
            if (finalFile.exists()) finalFile.delete()
            tempFile.renameTo(finalFile)
        }
    }

    fun appendToFile(path: String, bytes: ByteArray) {
        // The stream opens in append mode, so each call adds bytes after the existing content, and
        // it is closed after every write.
        FileOutputStream(path, true).use { outputStream ->
            outputStream.write(bytes)
        }
    }


    fun reportLoading(audio: String, path: String, newListener: (PlaybackState) -> Unit) {
        newListener(PlaybackState.LOADING)
    }

    fun removeAndStop(tag: String) {
        // Stops the shared AudioPlayer instance whatever tag is given, then forgets that tag's
        // callback.
        AudioPlayer.instance.stop()
        listeners.remove(tag)
    }

    class CacheCompletionCallback(
        private val newListener: (PlaybackState) -> Unit
    ) : AudioPlayer.PlayStateListener {
        override fun onPlayStateChanged(finished: Boolean) {
            if (finished) {
                newListener.invoke(PlaybackState.COMPLETED)
            } else {
                newListener.invoke(PlaybackState.ERROR)
            }

        }
    }

}
