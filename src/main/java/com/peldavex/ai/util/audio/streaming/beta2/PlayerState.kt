package com.peldavex.ai.util.audio.streaming.beta2

import app.chat.message.ChatMessage

/**
 * Only Error and Completed carry data; the others are singletons.
 */
sealed class PlayerState {
    object Idle : PlayerState()
    object Buffering : PlayerState()
    object Playing : PlayerState()
    object Stopped : PlayerState()
    data class Error(val message: String?) : PlayerState()
    data class Completed(val message: ChatMessage.AudioAndTextMessage) : PlayerState()
}
