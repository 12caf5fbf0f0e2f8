/*
 * Maps streaming-player states onto message audio states. Buffering shows loading, playing shows
 * playing, and completed marks the state's own message. An error marks the message completed and
 * shows a toast, but no toast is shown for cancellation.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.util.audio.streaming.PlaybackState
import com.peldavex.ai.util.audio.streaming.beta2.PlayerState
import app.chat.message.ChatMessage
import app.resource.R

internal suspend fun ChatViewModel.onAudioClicked3StateHandler(state: PlayerState, message: ChatMessage) {
    when (state) {
        is PlayerState.Buffering -> applyAudioState(PlaybackState.LOADING, message as ChatMessage.AudioAndTextMessage)
        is PlayerState.Playing -> applyAudioState(PlaybackState.PLAYING, message as ChatMessage.AudioAndTextMessage)
        is PlayerState.Completed -> applyAudioState(PlaybackState.COMPLETED, state.message)
        is PlayerState.Error -> {
            // A null error text falls back to the generic request-error string.
            if (state.message != "CANCEL" && state.message != "Canceled") {
                mutableEvents.send(
                    ChatContract.ChatEffect.ChatEffectMessage(
                        state.message ?: AppApplication.instance.getString(R.string.toast_request_error)
                    )
                )
            }
            applyAudioState(PlaybackState.COMPLETED, message as ChatMessage.AudioAndTextMessage)
        }
        else -> {}
    }
}
