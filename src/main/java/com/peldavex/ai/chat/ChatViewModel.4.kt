/*
 * Plays audio for chat messages inside ChatViewModel. A click on an audio-and-text message either
 * plays a cached sound file at once or requests synthesis, downloads the result to that file path
 * and hands off to AudioCallbackListener. The collectors turn each Result into either a state
 * update or a ShowError effect, and both listeners mark playback COMPLETED.
 * onAudioClicked2Coroutine plays a wav made from a raw file, converting it first if needed, and
 * queues the message when conversion fails.
 */
package com.peldavex.ai.chat

import android.text.TextUtils
import files.FileUtils
import com.peldavex.ai.http.api.AiReSayApi
import com.peldavex.ai.http.api.AiSpeechSynthesisApi
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.util.audio.streaming.PlaybackState
import com.peldavex.ai.util.audio.streaming.StreamingAudioPlayer
import app.chat.message.ChatMessage
import app.chat.message.ChatMessage.AudioAndTextMessage
import app.core.ActivityStack
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import audio.AudioPlayer
import java.io.File

/**
 * Collects the synthesis response and downloads the bean's aiCardGroupInfoValue to soundKey, so
 * the cache check on the next click finds the file.
 */
internal inner class OnAudioClickedCollector(
    private val soundKey: String,
    private val message: ChatMessage.AudioAndTextMessage,
    private val intent: ChatIntent.AudioClicked
) : FlowCollector<Result<AiSpeechSynthesisApi.Bean?>> {
    override suspend fun emit(value: Result<AiSpeechSynthesisApi.Bean?>) {
        // Runs for both success and failure, before either outcome is checked.
        prepareSpeech(false)
        if (value.isSuccess) {
            val bean: AiSpeechSynthesisApi.Bean? = value.getOrNull()
            DownloadUtils.downloadFile(
                lifecycleOwner,
                bean?.aiCardGroupInfoValue,
                soundKey,
                AudioCallbackListener(soundKey, this@ChatViewModel, message, intent)
            )
        }
        // A Result is either success or failure, so only one of the two branches runs for each
        // emission.
        val onFailure: Throwable? = value.exceptionOrNull()
        if (onFailure != null) {
            effectChannel.send(ChatEffect.ShowError(onFailure.message.toString()))
            // Resetting isLoadingSound matters because the guard in onAudioClickedCoroutine
            // ignores every click while it is set.
            clearAudioLoading(message)
        }
    }
}

/**
 * Stores the re-say bean in state and then reloads messages, so the reload sees the new
 * reSayResult.
 */
internal inner class AiReSayCollector : FlowCollector<Result<AiReSayApi.Bean?>> {
    override suspend fun emit(value: Result<AiReSayApi.Bean?>) {
        if (value.isSuccess) {
            val r = value.getOrNull()
            mutableState.update { it.copy(reSayResult = r) }
            reloadMessages(true)
        }
        val error = value.exceptionOrNull()
        if (error != null) {
            effectChannel.send(ChatEffect.ShowError(error.message.toString()))
        }
    }
}

internal inner class PlayCompleteListener(private val message: AudioAndTextMessage) :
    AudioPlayer.PlayStateListener {
    /**
     * isCompleted is ignored, so any callback marks the message COMPLETED.
     */
    override fun onPlayStateChanged(isCompleted: Boolean) {
        updateAudioState(PlaybackState.COMPLETED, message)
    }
}

internal inner class StreamCompleteListener(private val message: AudioAndTextMessage) :
    AudioPlayer.PlayStateListener {
    override fun onPlayStateChanged(isCompleted: Boolean) {
        updateAudioState(PlaybackState.COMPLETED, message)
    }
}

internal fun onAudioClicked(event: ChatIntent.AudioClicked) {
    // Runs on audioProcessScope so that the file checks and the network flow stay off the caller.
    audioProcessScope.launch {
        onAudioClickedCoroutine(event)
    }
}

private suspend fun onAudioClickedCoroutine(event: ChatIntent.AudioClicked) {
    val message = event.message
    if (message !is AudioAndTextMessage) {
        return
    }
    if (message.isLoadingSound) return
    val soundDir = FileUtils.buildSoundPath(ActivityStack.getInstance().currentActivity)
    // soundKey is a full file path, and its hash mixes text, timbre ids, message id and voice key,
    // so changing any of them gives a new cache file; null ids join the string as "null".
    val soundKey = soundDir + HashUtil.hash(
        "普通" + message.readText + mutableState.value.aiInfo?.timbreIdValue + mutableState.value.aiInfo?.mixTimbreId + message.id + currentVoiceKey()
    )

    if (AudioPlayer.getInstance().isPlaying) {
        AudioPlayer.getInstance().stop()
        //停止当前播放并退出
        if (TextUtils.equals(AudioPlayer.getInstance().currentPath, soundKey)) return
    }
    val fileExists = FileUtils.fileExists(soundKey)
    if (fileExists) {
        updateMessage(message.copy(isPlaying = true))
        playLocalAudio(soundKey, 0, message)
    } else {
        updateMessage(message.copy(isLoadingSound = true))
        repository.getAudioFile2AiCommon(
            lifecycleOwner,
            message.readText,
            mutableState.value.aiInfo?.mixTimbreId,
            message.source
        )
            .catch { error ->
                effectChannel.send(ChatEffect.ShowError(error.message.toString()))
                clearAudioLoading(message)
            }
            .collect(OnAudioClickedCollector(soundKey, message, event))
    }
}

private suspend fun aiReSayErrorHandler(error: Throwable) {
    effectChannel.send(ChatEffect.ShowError(error.message.toString()))
}

private suspend fun onAudioClicked2Coroutine(
    soundKey: String, message: AudioAndTextMessage, key: String
) {
    // key is the raw audio path, and the playable file sits next to it as key plus ".wav".
    val isExitsWav = FileUtils.fileExists(key + ".wav")
    if (isExitsWav) {
        updateAudioState(PlaybackState.PLAYING, message)
        AudioPlayer.getInstance().play(
            key + ".wav", PlayCompleteListener(message)
        )
    } else {
        //否则就转化为wav格式
        updateAudioState(PlaybackState.LOADING, message)
        val isConvert = StreamingAudioPlayer.convertPcmToWavAsync(
            key,
            "${key}.wav"
        )
        if (isConvert) {
            //如果转换成功就播放
            updateAudioState(PlaybackState.PLAYING, message)
            AudioPlayer.getInstance().play(
                key + ".wav", StreamCompleteListener(message)
            )
        } else {
            //首先删除
            val file = File(key)
            if (file.exists()) {
                // Deletes the raw file that failed to convert, so the next attempt does not reuse
                // it.
                file.delete()
            }
            //转换不成功则记录待处理消息
            updateAudioState(PlaybackState.LOADING, message)
            // Both maps are keyed by soundKey, so a later handler can find the cached message and
            // the rebuilt audio message together.
            messageCache[soundKey] = message
            pendingMessages[soundKey] = buildAudioMessage(
                message.readText,
                mutableState.value.aiInfo?.timbreIdValue,
                mutableState.value.aiInfo?.mixTimbreId,
                currentVoiceIndex(),
                message,
                soundKey
            )
        }
    }
}
