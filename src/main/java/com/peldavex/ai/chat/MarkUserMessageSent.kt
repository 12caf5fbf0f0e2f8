package com.peldavex.ai.chat

import enums.MessageStatus

/**
 * Does nothing when messageDao is null.
 */
suspend fun markUserMessageSent(repository: ChatRepository, userMessageId: String) {
    repository.messageDao?.updateMessageStatus(userMessageId, MessageStatus.SENT)
}
