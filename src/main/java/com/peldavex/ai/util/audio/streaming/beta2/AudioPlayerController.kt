/*
 * Drives playback of one chat message's synthesized speech. A tap either stops whatever is active,
 * replays a cached WAV, converts a cached PCM file to WAV and plays it, or streams new PCM from
 * the speech synthesis API. Streamed chunks go through AudioPlayerManagerBeta2, which all
 * controllers share and which keeps the open APIs, messages, state and current tag keyed by
 * soundKey. Each state change is stored locally, copied into the manager's state and posted to the
 * Main dispatcher for the UI callback.
 */
package com.peldavex.ai.util.audio.streaming.beta2

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.chat.message.ChatMessage
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.sse.api.MiniMaxSpeechSynthesisStreamApi
import com.peldavex.ai.util.AudioFileWriter
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.util.audio.streaming.StreamingAudioPlayer as PcmStreamingAudioPlayer
import app.storage.FileHelper
import java.io.File
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import audio.AudioPlayer

class AudioPlayerController(
    private val context: Context,
    private val scope: CoroutineScope,
    private val message: ChatMessage.AudioAndTextMessage,
    private val bean: AiInfoApi.Bean?,
    private val soundKey: String,
    private val lifecycleOwner: LifecycleOwner,
    private val onPlaybackStateChanged: (PlayerState) -> Unit
) {

    private var api: MiniMaxSpeechSynthesisStreamApi? = null
    private var _state: PlayerState = PlayerState.Idle
    /**
     * Delegates.notNull throws if this is read before it is set, so init sets it to false.
     */
    private var isPlaying: Boolean by Delegates.notNull()

    private val cacheFile: File by lazy {
        File(this.cachePath)
    }

    /**
     * Created on first use, which happens only when a stream ends or fails; the manager hands out
     * the player for this soundKey.
     */
    private val controller: StreamingAudioPlayer by lazy {
        AudioPlayerManagerBeta2.getOrCreatePlayer(this.soundKey)
    }

    // Raw PCM cache file path; the converted WAV lives next to it with a ".wav" suffix
    private val cachePath: String by lazy {
        "${FileHelper.getCacheDir(context)}${HashUtil.hash(this.soundKey)}"
    }

    /**
     * Besides being the WAV path, this tells play() whether AudioPlayer is already playing this
     * message.
     */
    private val cacheKey: String by lazy {
        "$cachePath.wav"
    }

    /**
     * Pausing or destroying the owner releases every stream in the manager, not only this
     * controller's.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                releaseAllStreams()
            }

            Lifecycle.Event.ON_DESTROY -> {
                releaseAllStreams()
            }

            else -> {}
        }
    }

    init {
        // Gives this scope to the shared manager before any stream starts.
        AudioPlayerManagerBeta2.setScope(scope)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        isPlaying = false
    }

    fun play() {
        scope.launch {
            val manager = AudioPlayerManagerBeta2
            // Buffering, Stopped or a current tag means some stream is active, so a tap acts as a
            // stop. For example, tapping a message that is still buffering disconnects its API,
            // releaseAllStreams returns true, and playback does not restart.
            if (manager.state == PlayerState.Buffering ||
                manager.state == PlayerState.Stopped ||
                manager.hasCurrentTag()
            ) {
                // If this controller's own stream was active, stopping it is the whole action
                if (releaseAllStreams()) {
                    updateState(PlayerState.Completed(message))
                    return@launch
                }
                // Another message's stream was cut, so its end is reported and this waits briefly
                // before starting this message.
                updateState(PlayerState.Completed(message))
                delay(250)
            }
            val player = AudioPlayer.instance
            if (player.isPlaying) {
                player.stop()
                // Tapping the message whose WAV is already playing only stops it.
                if (player.currentPath == cacheKey) return@launch
            }
            if (checkAndPlayFromCache()) return@launch
            synthesize()
        }
    }

    private suspend fun checkAndPlayFromCache(): Boolean {
        // A finished WAV is replayed directly, started on the IO dispatcher.
        if (FileHelper.exists(cacheKey)) {
            withContext(Dispatchers.IO) {
                // Stopped is the state kept while a cached file plays, and play() treats it as
                // active.
                updateState(PlayerState.Stopped)
                isPlaying = true
                AudioPlayer.instance.play(cacheKey, PlayFromCacheCallback(this@AudioPlayerController))
            }
            return true
        }

        updateState(PlayerState.Buffering)
        // With no WAV, PCM left by an earlier stream is converted. On failure the PCM file is
        // deleted, and play() falls through to synthesize().
        val pcm = PcmStreamingAudioPlayer.convertPcmToWavAsync(cachePath, cacheKey)
        if (!pcm) {
            if (FileHelper.exists(cacheFile)) {
                cacheFile.delete()
            }
            return false
        }

        withContext(Dispatchers.IO) {
            updateState(PlayerState.Stopped)
            isPlaying = true
            AudioPlayer.instance.play(cacheKey, PlayFromCacheCoroutineCallback(this@AudioPlayerController))
        }
        return true
    }

    private class PlayFromCacheCoroutineCallback(private val controller: AudioPlayerController) : AudioPlayer.PlayStateListener {
        /**
         * Any play-state change, true or false, ends cache playback in the UI.
         */
        override fun onPlayStateChanged(isPlaying: Boolean) {
            controller.isPlaying = false
            controller.updateState(PlayerState.Completed(controller.message))
        }
    }

    private fun onPlayingChanged(isPlaying: Boolean) {
        // Only a true report clears the manager's current tag and marks this message Completed.
        if (isPlaying) {
            AudioPlayerManagerBeta2.clearCurrentTag()
            updateState(PlayerState.Completed(message))
        }
    }

    /**
     * Each hex chunk goes to the manager under soundKey, which calls onStreamStopped back.
     */
    private fun onStreamData(audioHex: String?) {
        AudioPlayerManagerBeta2.playHex(soundKey, audioHex, ::onStreamStopped)
    }

    private fun onStreamStopped() {
        updateState(PlayerState.Stopped)
    }

    private fun onStreamComplete(audio: String?) {
        // The whole hex audio becomes the PCM cache that checkAndPlayFromCache later converts; a
        // null result writes an empty file.
        controller.markEndOfStream()
        AudioFileWriter.writeHexFile(cacheFile, audio ?: "")
    }

    private fun onStreamError(error: String) {
        controller.markEndOfStream()
        updateState(PlayerState.Error(error))
    }

    private fun synthesize() {
        updateState(PlayerState.Buffering)
        AudioPlayerManagerBeta2.getOrPutMessage(soundKey, message)
        // Requests PCM at 44100 Hz with callbacks tied to lifecycleOwner. The API is registered
        // under soundKey so that releaseAllStreams can disconnect it.
        api = MiniMaxSpeechSynthesisStreamApi().apply {
            setText(message.readText)
            setTimbreId(bean?.timbre_id)
            setMixTimbreId(bean?.mix_timbre_id)
            setFormat("pcm")
            setSampleRate("44100")
            build(
                lifecycleOwner,
                ::onStreamData,
                ::onStreamComplete,
                ::onStreamError
            )
            AudioPlayerManagerBeta2.getOrPutApi(soundKey, this)
        }
        AudioPlayerManagerBeta2.setListener(soundKey, ::onPlayingChanged)
    }

    fun updateState(newState: PlayerState) {
        // The local state is set first, so the manager receives the new value; the UI callback
        // runs later on Main.
        notifyPlaybackState(newState)
        AudioPlayerManagerBeta2.state = this._state
    }

    private fun notifyPlaybackState(value: PlayerState) {
        this._state = value
        scope.launch(Dispatchers.Main) {
            onPlaybackStateChanged(value)
        }
    }

    fun releaseAllStreams(): Boolean {
        var result = false
        // Every registered API is disconnected; the result only records whether one belonged to
        // this soundKey.
        AudioPlayerManagerBeta2.apis.forEach { (key, value) ->
            if (key == soundKey) {
                result = true
            }
            value.disconnect()
        }
        // Completed is reported for every registered message through this controller's callback.
        AudioPlayerManagerBeta2.messages.forEach { (_, value) ->
            updateState(PlayerState.Completed(value))
        }
        // 清理管理器
        AudioPlayerManagerBeta2.releaseAll()
        api = null
        // Returns true only when this controller's own stream was among those stopped.
        return result
    }

    private class PlayFromCacheCallback(private val controller: AudioPlayerController) : AudioPlayer.PlayStateListener {
        override fun onPlayStateChanged(isPlaying: Boolean) {
            controller.isPlaying = false
            controller.updateState(PlayerState.Completed(controller.message))
        }
    }
}
