/*
 * Inserts the message through messageDao, which is skipped if null, then passes the conversation
 * id, the message and its type to repository.updateMessageStatus.
 */
package com.peldavex.ai.chat

import entity.ChatMessageEntity

/**
 * 保存最终的Message
 */
suspend fun saveFinalMessage(
    repository: ChatRepository,
    finalMessage: ChatMessageEntity,
    conversationId: String
){
    repository.messageDao?.insertMessage(finalMessage)
    repository.updateMessageStatus(conversationId,finalMessage,finalMessage.type)
}
