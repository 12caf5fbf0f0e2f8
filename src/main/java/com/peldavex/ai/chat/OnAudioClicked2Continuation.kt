/*
 * Starts or stops a message's spoken audio when it is clicked. If streamed speech is loading or
 * playing while the AudioPlayer singleton is idle, every stream is disconnected and every pending
 * message is marked completed. The function returns early when the clicked clip was among those
 * streams. Otherwise it plays the clip through audioManager and watches it with a lifecycle
 * observer. When requesting the audio fails, it starts a speech-synthesis stream and records it
 * under the clip key in speechApis and pendingMessages.
 */
package com.peldavex.ai.chat

import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import audio.AudioPlayer
import com.peldavex.ai.chat.ChatContract.ChatIntent
import com.peldavex.ai.util.audio.streaming.AudioPlayerListener
import com.peldavex.ai.util.audio.streaming.PlaybackState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.chat.message.ChatMessage

/**
 * 播放消息
 */
internal suspend fun ChatViewModel.onAudioClicked2Continuation(intent: ChatIntent.OnAudioClicked2) {
    val message = intent.message as? ChatMessage.AudioAndTextMessage ?: return
    // Messages that are not AudioAndTextMessage, and messages still loading sound, are ignored.
    if (message.isLoadingSound) return

    val text = message.readText
    val aiInfo = state.value.aiInfo
    // Used both as the key into speechApis and pendingMessages and as the audio file name, so
    // changing the text, a timbre, the message id or the conversation gives a separate entry. Null
    // timbre fields are concatenated as "null".
    val soundFileName = text +
            aiInfo?.timbre_id +
            aiInfo?.mix_timbre_id +
            message.id +
            conversationId

    // 如果正在加载或播放流式语音，全部停止；停止的正是本条语音时不再重新播放
    var isPlaying = false
    // This branch stops only the streaming path; a file playing in AudioPlayer is handled further
    // down.
    if ((audioState == PlaybackState.LOADING || audioState == PlaybackState.PLAYING)
        && !AudioPlayer.instance.isPlaying()
    ) {
        for ((key, api) in speechApis.entries) {
            if (key == soundFileName) isPlaying = true
            api?.disconnect()
        }

        // The cast holds because only AudioAndTextMessage values are put into pendingMessages, in
        // onError below.
        for ((_, m) in pendingMessages.entries) {
            applyAudioState(PlaybackState.COMPLETED, m as ChatMessage.AudioAndTextMessage)
        }
        pendingMessages.clear()
        speechApis.clear()
        audioManager.stop()
        applyAudioState(PlaybackState.COMPLETED, message)
        delay(200)
    }
    // Here isPlaying is true only when the clicked clip was one of the disconnected streams, so in
    // that case the click works as stop.
    if (isPlaying) return

    // 播放
    audioManager.play(soundFileName) {
        applyAudioState(PlaybackState.COMPLETED, message)
    }
    val audioLifecycleObserver = AudioPlayerListener(audioManager, soundFileName)
    lifecycleOwner.lifecycle.addObserver(audioLifecycleObserver)
    val player = AudioPlayer.instance
    if (player.isPlaying()) {
        player.stop()

        // If the player was playing this same clip's .wav file, the click only stops it; a
        // different file falls through and loading continues.
        if (TextUtils.equals(player.currentPath, audioManager.getFileName(soundFileName) + ".wav")) return
    }

    // 停止当前的流式语音请求
    if (audioManager.isPaused()) {
        for ((key, api) in speechApis.entries) {
            if (key == soundFileName) isPlaying = true
            api?.disconnect()
        }
        speechApis.clear()
        audioManager.stop()
        applyAudioState(PlaybackState.COMPLETED, message)
        delay(200)
    }
    if (isPlaying) return

    // 加载网络语音
    audioManager.requestAudio(
        path = soundFileName,
        mixTimbreId = soundFileName,
        onSuccess = {
            viewModelScope.launch {
                // The success callback starts playback in a coroutine on viewModelScope.
                audioManager.startAudio(it)
            }
        },
        onError = {
            applyAudioState(PlaybackState.LOADING, message)
            pendingMessages[soundFileName] = message
            speechApis[soundFileName] = createSpeechSynthesisApi(
                message.readText,
                state.value.aiInfo?.timbre_id,
                state.value.aiInfo?.mix_timbre_id,
                audioManager,
                message,
                soundFileName
            )
        }
    )
}
