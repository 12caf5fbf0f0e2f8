/*
 * Saves a message entity through insertMessage; does nothing when messageDao is null.
 */
package com.peldavex.ai.chat

import entity.ChatMessageEntity

private suspend fun ChatRepository.UpdateMessage(updatedMessage: ChatMessageEntity) {
    messageDao?.insertMessage(updatedMessage)
}
