/*
 * Stores chat messages and conversation settings in the Room database and streams an AI reply for
 * each message the user sends. sendMessage writes the user message, creates the conversation row
 * if it is missing, and marks the message sent. It then inserts an empty reply row and rewrites
 * that row's text as server-sent events arrive. It emits one terminal Result and closes the flow.
 * The getters return DAO flows that re-emit on table changes, and uploadImage wraps a blocking
 * EasyHttp post in a flow.
 */
package com.peldavex.ai.chat

import androidx.lifecycle.LifecycleOwner
import com.peldavex.ai.db.dao.ChatMessageDao
import com.peldavex.ai.http.api.UpdateImageApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import entity.ChatMessageEntity
import entity.ConversationEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.chat.model.MessageStatus
import app.chat.model.MessageType
import app.chat.message.ChatMessage

/**
 * Both DAOs are obtained once, when the repository is constructed; conversation fields go through
 * backgroundDao or conversationDao on each call.
 */
class ChatRepository(private val database: AppDatabase) {

    private val messageDao: ChatMessageDao = database.chatMessageDao()
    private val aiService: AiService = Api.getClient()

    /**
     * 获取指定会话的消息列表
     *
     * @param conversationId 会话ID
     * @return 消息列表
     */
    fun getMessages(conversationId: String): Flow<List<ChatMessage>> {
        // 将 Room 实体类转换为 UI 层的数据类
        return messageDao.getMessagesForConversation(conversationId).map { entities ->
            entities.map { entity ->
                ChatMessage(
                    id = entity.id,
                    content = entity.content,
                    type = MessageType.valueOf(entity.type), // String 转 Enum
                    status = MessageStatus.valueOf(entity.status), // String 转 Enum
                    timestamp = entity.timestamp
                )
            }
        }
    }

    /**
     * 发送消息
     *
     * @param conversationId 会话ID
     * @param content 消息内容
     * @param type 消息类型
     * @return 发送结果
     */
    fun sendMessage(
        conversationId: String,
        content: String,
        type: MessageType
    ): Flow<Result<ChatMessage>> = callbackFlow {
        // The message starts as SENDING and is switched to SENT by updateMessageStatusOf right
        // after the insert, before any reply arrives.
        val userMessage = ChatMessageEntity(
            conversationId = conversationId,
            content = content,
            timestamp = System.currentTimeMillis(),
            type = type.name,
            status = MessageStatus.SENDING.name
        )

        // A conversation row must exist before its messages are written; a new one gets an empty
        // title and background and the current time as createdAt.
        if (database.backgroundDao().getConversation(conversationId) == null) {
            database.backgroundDao().insertConversation(
                ConversationEntity(
                    id = conversationId,
                    title = "",
                    background = "",
                    createdAt = System.currentTimeMillis()
                )
            )
        }

        messageDao.insertMessage(userMessage)
        // The conversation count is raised by one here only when the type is SENT; the reply adds
        // its own one later.
        updateMessageStatusOf(conversationId, userMessage, type)

        // 发起 AI 回复
        launch {
            // The reply row is inserted empty before streaming starts, so collectors of
            // getMessages see a placeholder that each event then rewrites in place.
            val initialAiMessage = ChatMessageEntity(
                conversationId = conversationId,
                content = "", // 初始内容为空
                timestamp = System.currentTimeMillis(),
                type = MessageType.RECEIVED.name,
                status = MessageStatus.SENDING.name
            )
            messageDao.insertMessage(initialAiMessage)

            // All three values are shared between the collect block and the finally block. The
            // mutex serialises them, and the flag makes sure exactly one terminal Result is
            // emitted.
            val messageBuffer = StringBuilder()
            val mutex = Mutex()
            var hasSentFinalMessage = false

            try {
                aiService.getAiResponseSse(listOf(userMessage)).flowOn(Dispatchers.IO).collect { sseEvent ->
                    mutex.withLock {
                        // Parts accumulate, and the full text is written each time: parts "He"
                        // then "llo" store "He" and then "Hello".
                        messageBuffer.append(sseEvent.part)
                        messageDao.updateMessageContent(initialAiMessage.id, messageBuffer.toString())

                        // Only the first event that carries a non-null role marks the reply SENT,
                        // adds one to the count and emits success. Later events still extend the
                        // stored text but emit nothing more, so the emitted content may be shorter
                        // than the final row.
                        if (sseEvent.role != null && !hasSentFinalMessage) {
                            messageDao.updateMessageStatus(initialAiMessage.id, MessageStatus.SENT)
                            messageDao.updateConversationMessageCount(conversationId, 1)
                            trySend(Result.success(ChatMessage(id = initialAiMessage.id, content = messageBuffer.toString(), type = MessageType.RECEIVED, status = MessageStatus.SENT, timestamp = initialAiMessage.timestamp)))
                            hasSentFinalMessage = true
                        }
                    }
                }
            } catch (e: Exception) {
                // On any stream exception, both the reply and the user message are marked FAILED.
                // The flag is set so that finally does not also emit a success.
                messageDao.updateMessageStatus(initialAiMessage.id, MessageStatus.FAILED)
                messageDao.updateMessageStatus(userMessage.id, MessageStatus.FAILED)
                trySend(Result.failure(e))
                hasSentFinalMessage = true
            } finally {
                // Runs on every path. If neither a success nor a failure was emitted yet, it emits
                // a success with whatever text arrived, then closes the flow for collectors.
                mutex.withLock {
                    if (!hasSentFinalMessage) {
                        hasSentFinalMessage = true
                        trySend(Result.success(ChatMessage(id = initialAiMessage.id, content = messageBuffer.toString(), type = MessageType.RECEIVED, status = MessageStatus.SENT, timestamp = initialAiMessage.timestamp)))
                    }
                    // Closing the channel ends the callbackFlow and lets awaitClose return.
                    close() // 关闭 Flow 流
                }
            }
        }
        // Keeps the producer alive until close() runs or the collector cancels; nothing needs
        // releasing on cancellation.
        awaitClose { }
    }

    /**
     * Performs the same DAO query as searchMessages.
     */
    fun getConversationsContainingKeyword(keyword: String): Flow<List<Conversation>> {
        return database.backgroundDao().getConversationsContainingKeyword(keyword)
    }

    /**
     * 获取指定会话的背景设置
     *
     * @param conversationId 会话ID
     * @return 背景文本
     */
    fun getConversationBackground(conversationId: String): Flow<String?> {
        // Reads from conversationDao, while title updates go through backgroundDao.
        return database.conversationDao().getConversationBackground(conversationId)
    }

    /**
     * 获取指定会话的标题
     *
     * @param conversationId 会话ID
     * @return 会话标题
     */
    fun getConversationTitle(conversationId: String): Flow<String?> {
        return database.conversationDao().getConversationTitle(conversationId)
    }

    /**
     * 获取指定会话的背景图片URL
     *
     * @param conversationId 会话ID
     * @return 背景图片URL
     */
    fun getConversationBackgroundImageUrl(conversationId: String): Flow<String?> {
        return database.backgroundDao().getConversationBackgroundImageUrl(conversationId)
    }

    /**
     * 更新指定会话的背景图片URL
     *
     * @param conversationId 会话ID
     * @param imageUrl 背景图片URL
     */
    suspend fun updateConversationBackgroundImageUrl(conversationId: String, imageUrl: String) {
        database.backgroundDao().updateConversationBackgroundImageUrl(conversationId, imageUrl)
    }

    /**
     * 设置指定会话的背景设置
     *
     * @param conversationId 会话ID
     * @param background 背景文本
     */
    suspend fun setConversationBackground(conversationId: String, background: String) {
        database.backgroundDao().updateConversationBackground(conversationId, background)
    }

    /**
     * 获取所有会话列表
     *
     * @return 会话列表
     */
    fun getConversations(): Flow<List<Conversation>> {
        return database.backgroundDao().getConversations()
    }

    /**
     * 根据关键词搜索消息（标题和背景）
     *
     * @param query 搜索关键词
     * @return 包含关键词的会话列表
     */
    fun searchMessages(query: String): Flow<List<Conversation>> {
        return database.backgroundDao().getConversationsContainingKeyword(query)
    }

    /**
     * 单张图片上传
     */
    fun uploadImage(lifecycleOwner: LifecycleOwner, file: File): Flow<Result<UpdateImageApi.Bean>> = channelFlow {
        // The inner catch handles any Throwable from the request and emits a failure. The outer
        // catch covers exceptions raised by send itself.
        try {
            val bean = try {
                val response = EasyHttp.post(lifecycleOwner)
                    .api(UpdateImageApi().apply {
                        setFile(file)
                    })
                    .execute(object : ResponseClass<HttpData<UpdateImageApi.Bean>>() {})
                // If the response or its data is null, nothing is sent, and the flow completes
                // without emitting.
                response?.getData()
            } catch (e: Throwable) {
                send(Result.failure(e))
                null
            }
            bean?.let {
                send(Result.success(it))
            }
        } catch (e: Exception) {
            send(Result.failure(e))
        }
    }

    /**
     * 更新指定会话的标题
     *
     * @param conversationId 会话ID
     * @param newName 新标题
     */
    suspend fun updateConversationTitle(conversationId: String, newName: String) {
        database.backgroundDao().updateConversationTitle(conversationId, newName)
    }

    /**
     * Marks the given entity SENT by id and counts it only for outgoing messages, so received
     * messages are not counted twice.
     */
    private suspend fun updateMessageStatusOf(
        conversationId: String,
        entity: ChatMessageEntity,
        type: MessageType
    ) {
        // 更新用户消息状态
        messageDao.updateMessageStatus(entity.id, MessageStatus.SENT)

        // 更新会话消息数量
        if (type == MessageType.SENT) {
            messageDao.updateConversationMessageCount(conversationId,1)
        }
    }
}
