/*
 * Room database for chat messages and conversations, at schema version 1 with no schema file
 * exported. It gets chat messages from one DAO and conversations from two others, and its listed
 * converters store the custom field types.
 */
package com.peldavex.ai.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.peldavex.ai.db.converters.MessageEnumConverters
import com.peldavex.ai.db.converters.MessageManagerConverter
import com.peldavex.ai.db.dao.BackgroundDao
import com.peldavex.ai.db.dao.ChatMessageDao
import com.peldavex.ai.db.dao.ConversationDao
import entity.ChatMessageEntity
import entity.ConversationEntity

/**
 * The per-user chat database, opened by DbHelper.openUserDatabase.
 */
@Database(
    entities = [ChatMessageEntity::class, ConversationEntity::class],
    version = 1,
    exportSchema = false
)
/**
 * Converters declared on the database apply to every entity and DAO in it.
 */
@TypeConverters(MessageManagerConverter::class, MessageEnumConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun chatMessageDao(): ChatMessageDao
    abstract fun backgroundDao(): BackgroundDao
    abstract fun conversationDao(): ConversationDao
}
