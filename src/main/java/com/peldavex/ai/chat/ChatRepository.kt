package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import androidx.room.withTransaction
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.extendedfunction.orIfEmpty
import com.peldavex.ai.http.api.AiChatBacktrackApi
import com.peldavex.ai.http.api.MemoryCreateApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.sse.EnhancedLifecycleAwareSSEClient
import com.hjq.http.EasyHttp
import com.hjq.http.config.ResponseClass
import entity.ChatMessageEntity
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import app.chat.message.ChatMessage
import app.resource.R
import status.MessageStatus

/**
 * ChatRepository: 聊天相关仓库
 * - 处理 API 请求与 SSE 流
 * - 对外提供 Flow 输出（Result）
 */
class ChatRepository() {

    /**
     * 使用原有的用户消息继续聊天（重新生成AI消息）
     * @param aiMessage 相同的用户消息
     * @param conversationId 对话ID
     * @return 流式响应的 Result<ChatMessage>
     */
    fun aiContinueChat(
        aiMessage: ChatMessageEntity,
        conversationId: String,
        sseClient: EnhancedLifecycleAwareSSEClient
    ): Flow<Result<ChatMessage>> = channelFlow {
        // 1) 创建 AI 消息
        val aiMessageId = "ai_${System.currentTimeMillis()}"
        // Copies every other field of aiMessage and sets a new id and time. For example, at 1234
        // ms the id is "ai_1234".
        val initialAiMessage = aiMessage.copy(
            messageId = aiMessageId,
            createTime = System.currentTimeMillis(),
        )

        // 2) 保存初始 AI 消息
        getDatabase()?.withTransaction {
            // If getDatabase() returns null, the insert is skipped but the success below is still
            // sent.
            getMessageDao()?.insertMessage(initialAiMessage)
        }
        //保存成功就立刻返回到ui层
        trySend(Result.success(ChatMessage.fromEntity(initialAiMessage)))

        try {
            // This flow is passed as producer before connect(), so stream updates are sent into
            // this same channel.
            handleSseStreamOf(
                chatId = conversationId,
                query = null,
                initialAiMessage = initialAiMessage,
                sseClient = sseClient,
                producer = this
            )
            // 3) 连接 SSE，并在关闭时断开客户端
            sseClient.connect()
            // awaitClose keeps the flow open while SSE events arrive. Without it, the flow would
            // complete right after connect().
            awaitClose {
                // Runs when the collector cancels or the channel closes, so the SSE client is
                // never left connected after collection ends.
                sseClient.disconnect()
            }
        } catch (e: Exception) {
            // 标记 AI 消息失败
            getDatabase()?.withTransaction {
                // Uses the same id that was already sent to the UI, so that row is the one marked
                // FAILED.
                getMessageDao()?.updateMessageStatus(aiMessageId, MessageStatus.FAILED)
            }
            // 发送错误事件给客户端
            send(Result.failure(e))
        }
    }

    fun addMemory(
        lifecycleOwner: LifecycleOwner,
        id: String,
        content: String
    ): Flow<Result<Any?>> = channelFlow {
        // Each call sends one Result: the data, the server message or the fallback string, or the
        // caught Throwable.
        try {
            val response = EasyHttp.post(lifecycleOwner)
                .api(MemoryCreateApi().apply {
                    setId(id)
                    setType("2")
                    setContent(content)
                })
                .execute(object : ResponseClass<HttpData<Any?>>() {})

            if (response != null && response.isSuccess()) {
                send(Result.success(response.getData()))
            } else {
                val msg = response?.getMessage()
                    .orIfEmpty(AppApplication.getInstance().getString(R.string.chat_msg_request_error))
                send(Result.failure(Throwable(msg)))
            }
        } catch (e: Throwable) {
            // 网络异常
            send(Result.failure(e))
        }
    }

    fun aiChatBacktrack(
        lifecycleOwner: LifecycleOwner,
        id: String,
        msgId: String
    ): Flow<Result<Any?>> = channelFlow {
        try {
            val response = EasyHttp.post(lifecycleOwner)
                .api(AiChatBacktrackApi().apply {
                    setId(id)
                    setMsgId(msgId)
                    setType("1")
                })
                .execute(object : ResponseClass<HttpData<Any?>>() {})

            if (response != null && response.isSuccess()) {
                send(Result.success(response.getData()))
            } else {
                // Same as addMemory, but the fallback text is chat_msg_backtrack_failed.
                val msg = response?.getMessage()
                    .orIfEmpty(AppApplication.getInstance().getString(R.string.chat_msg_backtrack_failed))
                send(Result.failure(Throwable(msg)))
            }
        } catch (e: Throwable) {
            // 网络异常
            send(Result.failure(e))
        }
    }
}
