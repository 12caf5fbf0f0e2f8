package com.peldavex.ai.chat

import androidx.room.withTransaction
import entity.ChatMessageEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus

/**
 * 处理 SSE 事件时，保存最终消息至数据库，通知 UI 显示更新，并关闭结果通道
 *
 * @param  mutex  锁对象
 * @param  hasSentFinalMessage  是否已经发送了最终消息
 * @param  initialAiMessage  初始AI消息
 * @param  messageBuffer  累积的消息内容缓存区
 * @param  repository  [ChatRepository] 实例，用于访问数据库及保存消息
 * @param  scope  用于向 UI 发送结果的通道
 * @param  userMessageId  用户消息ID
 * @param  conversationId  会话ID
 */
suspend fun HandleSseEventsSaveFinalMessage(
    mutex: Mutex,
    hasSentFinalMessage: Ref.BooleanRef,
    initialAiMessage: ChatMessageEntity,
    messageBuffer: StringBuilder,
    repository: ChatRepository,
    scope: SendChannel<Result<ChatMessage>>,
    userMessageId: String,
    conversationId: String
) {
    // The whole save runs under the lock, so an append or reply handler waiting on it sees the
    // flag only after both writes finish.
    mutex.withLock {
        if (!hasSentFinalMessage.element) {
            // The flag is set before the writes, so if a write throws, this message is never saved
            // again.
            hasSentFinalMessage.element = true
            // 更新最终消息状态和内容
            val finalMessage = initialAiMessage.copy(
                content = messageBuffer.toString(),
                status = MessageStatus.SENT
            )
            // 保存到数据库
            repository.database?.withTransaction {
                markUserMessageSent(repository, userMessageId)
            }
            // This is a separate transaction from the one above, so a failure here still leaves
            // the user message marked sent.
            repository.database?.withTransaction {
                saveFinalMessage(repository, finalMessage, conversationId)
            }
            // 通知UI更新message
            scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(finalMessage)))
        }
        // The channel is closed on every call, even when the final message was already sent, so
        // calling this always ends the stream.
        scope.close()
    }
}
