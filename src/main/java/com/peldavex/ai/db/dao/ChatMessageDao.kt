/*
 * Declares the Room queries for the chat_messages table, where rows are grouped by conversationId
 * and ordered by timestamp. Reads that return Flow emit again whenever the table changes, while
 * lookups, updates and deletes are one-shot suspend calls. The anchor deletes look up one
 * message's timestamp and remove the rows in that conversation that come after it.
 */
package com.peldavex.ai.db.dao

import app.chat.model.MessageStatus
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import entity.ChatMessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatMessageDao {
    // 按分页加载（基于当前时间戳向前分页）
    @Query("""
        SELECT * FROM chat_messages 
        WHERE conversationId = :conversationId 
        AND timestamp < :maxTimestamp  
        ORDER BY timestamp DESC 
        LIMIT :pageSize
    """)
    /**
     * Returns the newest messages first. To get the next older page, pass the oldest timestamp of
     * the previous page as maxTimestamp. The strict comparison excludes rows whose timestamp
     * equals maxTimestamp, and the default is evaluated at each call.
     */
    fun getMessagesByPage(conversationId: String,
        maxTimestamp: Long = System.currentTimeMillis(),
        pageSize: Int)
    : Flow<List<ChatMessageEntity>>

    // 替代方案：按偏移量分页（通过新查询获取数据）
    @Query("""
        SELECT * FROM chat_messages 
        WHERE conversationId = :conversationId 
        ORDER BY timestamp ASC 
        LIMIT :pageSize OFFSET :offset
    """)
    /**
     * Returns the oldest messages first: pageSize 20 with offset 40 returns the 41st to 60th
     * oldest messages of the conversation.
     */
    fun getMessagesByOffset(
        conversationId: String,
        pageSize: Int,
        offset: Int
    ): Flow<List<ChatMessageEntity>>

    @Query("SELECT * FROM chat_messages WHERE conversationId = :conversationId ORDER BY timestamp ASC")
    fun getAllMessages(conversationId: String): Flow<List<ChatMessageEntity>>

    // 批量插入优化方法（带事务控制）
    @Transaction
    suspend fun insertMessagesOptimized(messages: List<ChatMessageEntity>) {
        // 分批次处理大量数据，每批 500 条
        messages.chunked(500).forEach { batch ->
            insertMessages(batch) // 调用已有的插入方法
        }
    }

    // 单条消息插入方法
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ChatMessageEntity)

    // 批量插入方法
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    suspend fun insertMessages(messages: List<ChatMessageEntity>)

    // 批量插入方法（带事务控制）
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    suspend fun insertMessageList(messages: List<ChatMessageEntity> // 整体性批量插入
    )

    /**
     * 删除以指定消息为起点之后的所有消息（不包含起点消息）
     * 按创建时间戳判断
     */
    @Query("""
        DELETE FROM chat_messages 
        WHERE conversationId = :conversationId 
        AND timestamp > (SELECT timestamp FROM chat_messages WHERE id = :anchorId LIMIT 1)
    """)
    /**
     * The anchor is looked up by id alone. If no row has that id, the subquery yields NULL, the
     * comparison is never true, and 0 is returned.
     */
    suspend fun deleteMessagesAfterAnchor(conversationId: String, anchorId: String): Int // 返回删除影响行数
    /**
     * 删除当前消息之后的所有消息（包含当前消息）
     */
    @Query("""
        DELETE FROM chat_messages 
        WHERE conversationId = :conversationId 
        AND timestamp >= (SELECT timestamp FROM chat_messages WHERE id = :anchorId LIMIT 1)
    """)
    /**
     * Unlike the previous query, this also removes the anchor itself and any message that shares
     * its exact timestamp.
     */
    suspend fun deleteMessagesFromAnchor(conversationId: String, anchorId: String): Int
    /**
     * 按 msgId 查询单条消息
     */
    @Query("""
        SELECT * FROM chat_messages 
        WHERE conversationId = :conversationId 
        AND msgId = :msgId
        LIMIT 1
    """)
    /**
     * LIMIT 1 returns a single row even if several match, and null when none does.
     */
    suspend fun getMessageByMsgId(conversationId: String, msgId: String): ChatMessageEntity?
    /**
     * 按 ID 查询单条消息
     */
    @Query("""
        SELECT * FROM chat_messages 
        WHERE conversationId = :conversationId 
        AND id = :messageId
        LIMIT 1
    """)
    suspend fun getMessageById(conversationId: String, messageId: String): ChatMessageEntity?
    // 按ID更新状态
    @Query("UPDATE chat_messages SET status = :status WHERE id = :messageId")
    suspend fun updateMessageStatus(messageId: String, status: MessageStatus)
    /**
     * 按 ID 删除消息
     */
    @Query("DELETE FROM chat_messages WHERE id = :messageId")
    suspend fun deleteMessageById(messageId: String)
    /**
     * 在指定会话中按 ID 删除消息
     */
    @Query("""
        DELETE FROM chat_messages 
        WHERE conversationId = :conversationId 
        AND id = :messageId
    """)
    /**
     * Returns the number of rows removed, which is 0 when the id belongs only to another
     * conversation.
     */
    suspend fun deleteMessageInConversation(conversationId: String, messageId: String): Int
    /**
     * 清空当前会话的所有消息
     */
    @Query("DELETE FROM chat_messages WHERE conversationId = :conversationId")
    suspend fun deleteMessagesByConversation(conversationId: String)

    /**
     * 清空所有消息
     */
    @Query("DELETE FROM chat_messages")
    suspend fun deleteAllMessages()
    /**
     * 统计选定会话中所有聊天消息数量
     */
    @Query("SELECT COUNT(*) FROM chat_messages WHERE conversationId = :conversationId")
    suspend fun countMessagesByConversation(conversationId: String): Int
}
