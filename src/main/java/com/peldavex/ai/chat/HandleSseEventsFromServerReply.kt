package com.peldavex.ai.chat

import com.peldavex.ai.extendedfunction.parseIntOrDefault
import exception.ChatFreeNumException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.chat.message.ChatMessage
import app.chat.model.MessageStatus

/**
 * 处理 SSE 事件时，当解析出的数据包含 reply_data 部分，将其写入消息实体中，并通知 UI 显示更新
 *
 * @param  mutex  锁对象
 * @param  hasSentFinalMessage  是否已经发送了最终消息
 * @param  data  来自服务器的 SSE 数据
 * @param  scope  用于向 UI 发送结果的通道
 * @param  messageBuffer  累积的消息内容缓存区
 * @param  initialAiMessage  初始AI消息
 */
suspend fun HandleSseEventsFromServerReply(
    mutex: Mutex,
    hasSentFinalMessage: Ref.BooleanRef,
    data: String,
    scope: SendChannel<Result<ChatMessage>>,
    messageBuffer: StringBuilder,
    initialAiMessage: ChatMessage.AudioAndTextMessage,
) {
    mutex.withLock {
        if (!hasSentFinalMessage.element) {
            val chatMessage = ChatMessage.FACTORY.parse(data)
            // The message is finished even without reply_data, because the flag below is set
            // either way. The copy below scales create_time by 1000, so 5 becomes 5000 in
            // timestamp.
            chatMessage.reply_data?.let { replyData ->
                // 免费次数用完时通知UI
                if (replyData.chat_free_num.parseIntOrDefault(99) <= 0) {
                    // The failure goes out in addition to the reply below, and its trySend result
                    // is ignored.
                    scope.trySend(Result.failure(
                        ChatFreeNumException(
                            "Chat free num is zero",
                            replyData.chat_model_id
                        )
                    ))
                }
                // 更新最终消息状态和内容
                val repliedMessage = initialAiMessage.copy(
                    content = messageBuffer.toString(),
                    status = MessageStatus.SENT,
                    id = replyData.id ?: "",
                    duration = replyData.expected_read_time.parseIntOrDefault(),
                    timestamp = replyData.create_time * 1000L,
                    source = replyData.source ?: "",
                    readContent = replyData.read_content ?: ""
                )
                // 通知UI更新message
                scope.trySend(Result.success(repliedMessage)).getOrNull()
            }
            hasSentFinalMessage.element = true
        }
    }
}
