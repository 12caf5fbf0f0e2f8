package com.peldavex.ai.chat

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus

/**
 * 处理 SSE 事件时，将从服务器收到消息内容拼接起来，并通知 UI 显示更新
 *
 * @param  mutex  锁对象
 * @param  hasSentFinalMessage  是否已经发送了最终消息
 * @param  data  来自服务器的 SSE 数据
 * @param  messageBuffer  累积的消息内容缓存区
 * @param  initialAiMessage  初始AI消息
 * @param  scope  用于向 UI 发送结果的通道
 */
suspend fun HandleSseEventsFromServerAppendContent(
    mutex: Mutex,
    hasSentFinalMessage: Ref.BooleanRef,
    data: String,
    messageBuffer: StringBuilder,
    initialAiMessage: ChatMessage.AudioAndTextMessage,
    scope: SendChannel<Result<ChatMessage>>,
) {
    mutex.withLock {
        // The delay runs while holding the lock, so each chunk takes at least 25 ms and other
        // handlers wait behind it.
        kotlinx.coroutines.delay(25)
        // Chunks arriving after the final message was sent are dropped, and the buffer is left
        // unchanged.
        if (!hasSentFinalMessage.element) {
            val chatMessage = ChatMessage.FACTORY.parse(data)
            // The buffer grows across calls, so each send carries all text so far, not just this
            // chunk.
            val updatedContent = messageBuffer.append(chatMessage.content).toString()
            val updatedMessage = initialAiMessage.copy(
                content = updatedContent,
                status = if ((chatMessage.finish_reason ?: "") == "stop") {
                    MessageStatus.SENT
                } else {
                    MessageStatus.STREAMING
                }
            )
            // 通知UI更新message
            scope.trySend(Result.success(updatedMessage))
        }
    }
}
