/*
 * Marks a stored message SENT by id, and is skipped when messageDao is null.
 */
package com.peldavex.ai.chat

import app.chat.model.MessageStatus

suspend fun markUserMessageSent(repository: ChatRepository, userMessageId: String) {
    repository.messageDao?.updateMessageStatus(userMessageId, MessageStatus.SENT)
}
