package com.peldavex.ai.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import entity.ConversationEntity

@Dao
interface BackgroundDao {
    @Query("SELECT * FROM conversations WHERE conversationId = :conversationId LIMIT 1")
    suspend fun findByConversationId(conversationId: String): ConversationEntity?

    @Upsert
    suspend fun upsert(conversation: ConversationEntity)

    /**
     * Records the preview text and time of the conversation's latest message; a conversation
     * without a row is left alone.
     */
    @Query("UPDATE conversations SET lastMessage = :lastMessage, timestamp = :timestamp WHERE conversationId = :conversationId")
    suspend fun updateStatus(conversationId: String, lastMessage: String, timestamp: Long)
}
