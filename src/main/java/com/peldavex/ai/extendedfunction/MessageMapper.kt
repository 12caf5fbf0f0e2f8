package com.peldavex.ai.extendedfunction

import app.chat.message.ChatMessage
import entity.ChatMessageEntity

/**
 * Puts a chat list in the order the screen shows it.
 */
object MessageMapper {
    /**
     * Oldest first (messages with equal times keep their order), one entry per id (the first
     * wins), with the latest sent AI reply marked.
     */
    fun normalizeMessages(list: List<ChatMessage>): List<ChatMessage> {
        return list.distinctBy { it.id }
            .sortedBy { it.timestamp }
            .markLatestSentAudio()
    }

    /**
     * The last sent AI reply with voice, or null.
     */
    fun findLastAudioMessage(list: List<ChatMessage>): ChatMessage.AudioAndTextMessage? {
        return list.findFirstSentAudio()
    }
}

/**
 * Stored messages as the screen's messages.
 */
fun toMessageList(list: List<ChatMessageEntity>): List<ChatMessage> {
    return list.map { ChatMessage.fromEntity(it) }
}
