/*
 * Starts AudioManager playback of hexData for one message; the callback passed to startPlayback
 * marks that message PLAYING through applyAudioState.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.util.audio.streaming.AudioManager
import com.peldavex.ai.util.audio.streaming.PlaybackState
import app.chat.message.ChatMessage

internal fun PlaySpeechStreamLambda(
    audioManager: AudioManager,
    hexData: String,
    viewModel: ChatViewModel,
    message: ChatMessage.AudioAndTextMessage
) {
    audioManager.startPlayback(hexData) {
        viewModel.applyAudioState(PlaybackState.PLAYING, message)
    }
}
