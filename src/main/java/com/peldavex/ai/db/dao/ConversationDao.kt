package com.peldavex.ai.db.dao

import androidx.room.Dao

/**
 * Conversation queries; reached through DbHelper.getConversationDao(). The conversations table
 * itself is read and written through BackgroundDao.
 */
@Dao
interface ConversationDao
