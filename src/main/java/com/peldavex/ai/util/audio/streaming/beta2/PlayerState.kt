package com.peldavex.ai.util.audio.streaming.beta2

import app.chat.message.ChatMessage

/**
 * Only ERROR and COMPLETED carry data; the others are singletons.
 */
sealed class PlayerState {
    object Idle : PlayerState()
    object Buffering : PlayerState()
    object Stopped : PlayerState()
    data class ERROR(val message: String?) : PlayerState()
    data class COMPLETED(val message: ChatMessage.AudioAndTextMessage) : PlayerState()
}
