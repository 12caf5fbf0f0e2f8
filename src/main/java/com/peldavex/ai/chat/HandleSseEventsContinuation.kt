/*
 * Turns one SSE event string into final chat messages. Under a shared mutex and a one-shot flag,
 * it parses the event and builds a SENT copy of the pending AI message and, if present, of the
 * user message. Each copy is stored through saveFinalMessage inside a Room transaction, then
 * emitted on the producer channel.
 */
package com.peldavex.ai.chat

import androidx.room.withTransaction
import com.peldavex.ai.db.converters.MessageManager
import com.peldavex.ai.extendedfunction.parseIntOrDefault
import entity.ChatMessageEntity
import app.chat.model.MessageStatus
import app.chat.model.MessageType
import exception.ChatFreeNumException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.chat.message.ChatMessage

suspend fun handleSseEvents(
    mutex: Mutex,
    hasSentFinalMessage: Ref.BooleanRef,
    data: String,
    userMessage: ChatMessageEntity?,
    initialAiMessage: ChatMessageEntity,
    scope: ProducerScope<Result<ChatMessage>>,
    messageBuffer: java.lang.StringBuilder,
    repository: ChatRepository,
    conversationId: String
) {
    // The flag is checked and set under the same lock, so only the first event to get here is
    // handled and later calls return at once. The flag is set even when the event has neither
    // reply_data nor msg_data.
    mutex.withLock {
        // 如果已经发送过最终消息，直接返回
        if (hasSentFinalMessage.element) return

        // AI消息
        val sseData = ChatMessage.FACTORY.parse(data)
        sseData.reply_data?.let { reply_data ->
            val manager = when(initialAiMessage.type){
                MessageType.AUDIO_AND_TEXT -> {
                    MessageManager.AudioAndTextManager(
                        readContent = reply_data.read_content?:"",
                        expectedReadTime = reply_data.expected_read_time?:"",
                    )
                }

                else -> null
            }

            // The count is parsed with 99 passed as the fallback. A count of 0 or below emits a
            // failure, but the AI message is still saved and sent after it.
            val chatFreeNum = reply_data.chat_free_num.parseIntOrDefault(99)
            if(chatFreeNum <= 0){
                scope.trySend(Result.failure(ChatFreeNumException("Chat free num is zero",reply_data.chat_model_id)))
            }

            // 创建最终的AI消息实体
            val finalAiMessage = initialAiMessage.copy(
                content = messageBuffer.toString(),
                timestamp = reply_data.create_time * 1000,
                manager = manager,
                status = MessageStatus.SENT,
                msgId = reply_data.id?:"",
                role = (reply_data.role)?:"",
                createUserId = (reply_data.create_user_id)?:"",
                msgType = (reply_data.type)?:"",
                source = (reply_data.source)?:""
            )

            // 存数据库
            repository.database?.withTransaction {
                // If repository.database is null, the save is skipped, yet the message is still
                // emitted. The content is read whole from messageBuffer, not appended here.
                saveFinalMessage(repository,finalAiMessage,conversationId)
            }

            // 发送最终消息
            scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(finalAiMessage)))
        }

        // User消息
        sseData.msg_data?.let { msg_data ->
            if (userMessage != null) {
                // create_time is scaled by 1000, so 5 becomes 5000. Null ids and strings become
                // empty.
                val finalUserMsg = userMessage.copy(
                    timestamp = msg_data.create_time * 1000,
                    status = MessageStatus.SENT,
                    msgId = msg_data.id?:"",
                    role = (msg_data.role)?:"",
                    createUserId = (msg_data.create_user_id)?:"",
                    msgType = (msg_data.type)?:"",
                    source = (msg_data.source)?:""
                )

                // 存数据库
                repository.database?.withTransaction {
                    saveFinalMessage(repository,finalUserMsg,conversationId)
                }

                scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(finalUserMsg)))
            }
        }

        // 标记为已发送，防止重复发送
        hasSentFinalMessage.element = true
    }
}
