package com.peldavex.ai.chat

import androidx.room.withTransaction
import entity.ChatMessageEntity
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.chat.message.ChatMessage
import model.MessageStatus

class ChatRepository {

    /**
     *  处理接收到的 SSE 事件数据
     *  也就是不停的请求chat接口获得sse返回的数据流时，处理返回的数据流
     *  1. 解析数据流
     *  2. 累积消息内容
     *  3. 更新消息状态到数据库和 UI
     */
    private suspend fun handleSSEEvents(
        scope: ProducerScope<Result<ChatMessage>>,
        conversationId: String,
        eventsFlow: Flow<String>,
        userMessage: ChatMessageEntity,
        initialAiMessage: ChatMessageEntity
    ) {
        val messageBuffer : StringBuilder = StringBuilder()
        /** 是否已经发送最终消息（防止重复） */
        var hasSentFinalMessage = false
        /** 互斥锁（保证协程安全） */
        val mutex = Mutex()

        /**
         * 标记 AI 消息已完成
         * 线程安全，更新状态到数据库和 UI
         */
        suspend fun markAiMessageAsFinal(data: String? = null ) {
            mutex.withLock {
                delay(timeMillis = 25)
                // Checked under the same lock as the streaming updates, so only the first call
                // stores and emits; any later call returns without touching the buffer.
                if (hasSentFinalMessage) return
                hasSentFinalMessage = true

                val sseData = ChatMessage.FACTORY.parseSseData(data)
                // Appending changes the shared buffer, so the final content is every applied chunk
                // plus this call's parsed data.
                val finalMsg = initialAiMessage.copy(
                    content = messageBuffer.append(sseData.content).toString(),
                    status = if (sseData.finish_reason == "stop") {
                        MessageStatus.SENT
                    } else {
                        MessageStatus.STREAMING
                    })
                // With no database the whole locked block returns here, so no final result is
                // emitted.
                with(database ?: return@withLock){
                    withTransaction {
                        messageDao?.insertMessage(finalMsg)
                        updateMessageStatusOf(conversationId, finalMsg, message_type = finalMsg.type)
                    }
                    val updatedUserMessage = userMessage.copy(status = MessageStatus.SENT)
                    withTransaction {
                        messageDao?.insertMessage(updatedUserMessage)
                        updateMessageStatusOf(conversationId, updatedUserMessage, message_type = updatedUserMessage.type)
                    }
                }

                scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(finalMsg)))
            }
        }

        // Any failure while collecting or finalizing is emitted as a failure result.
        try {
           // 收集 SSE 事件流
           eventsFlow.collect { data: String ->
               val sseData = getSseData(data) ?: return@collect
               // Only events whose finish_reason is "streaming" are applied.
               if (sseData.finish_reason != "streaming" ) return@collect
                 // 累积内容并更新
               scope.launch {
                   // Each chunk is applied in its own coroutine, and the shared mutex makes buffer
                   // appends and database writes run one at a time.
                   mutex.withLock {
                       delay(timeMillis = 25)
                       // Chunks that take the lock after finalization are dropped.
                       if (hasSentFinalMessage) return@withLock
                       val sseData =
                           ChatMessage.FACTORY.parseSseData(data)
                       val content: String = messageBuffer.append(sseData.content).toString()
                       val updatedAiMessage = initialAiMessage.copy(
                           content = content,
                           status = if (sseData.finish_reason == "stop") MessageStatus.SENT else MessageStatus.STREAMING
                       )
                       // With no database only storage is skipped; the update is still emitted.
                       database?.withTransaction {
                           messageDao?.insertMessage(updatedAiMessage)
                           updateMessageStatusOf(conversationId, updatedAiMessage, message_type = updatedAiMessage.type)
                       }
                       scope.trySend(Result.success(ChatMessage.FACTORY.fromEntity(updatedAiMessage)))
                   }
               }
        }
        // 标记最终状态
        markAiMessageAsFinal()

        } catch (e: Throwable) {
            // 捕获异常
            scope.trySend(Result.failure(e))

        }
    }

}
