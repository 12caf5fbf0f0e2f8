/*
 * Marks a message FAILED; throws NullPointerException when messageDao is null.
 */
package com.peldavex.ai.chat

import app.chat.model.MessageStatus

private suspend fun ChatRepository.MarkMessageFailed(aiMessageId: String) {
    messageDao!!.updateMessageStatus(aiMessageId, MessageStatus.FAILED)
}
