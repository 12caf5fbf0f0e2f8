/*
 * Keeps at most one per-user Room database open and routes conversation-background reads and
 * writes through it. openUserDatabase must run first; until then, and after close, the DAO getters
 * return null and the background helpers return null or true.
 */
package com.peldavex.ai.db

import androidx.room.Room
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.util.HashUtil
import app.settings.AppConfig
import entity.ConversationEntity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object DbHelper {
    /**
     * Null means no database is open, which makes every DAO getter below return null.
     */
    private var database: AppDatabase? = null
    private var currentDbName: String? = null

    /**
     * 打开用户数据库
     * @param userId 当前登录用户的ID或唯一标识
     */
    fun openUserDatabase(userId: String?) {
        if (database != null) {
            // Compares against the raw userId, not the hashed file name. A null userId leaves this
            // null, so repeated null calls reuse the open database.
            if (currentDbName == userId) return // 当前已是此数据库，不重复打开

            // Closing also resets currentDbName, which is reassigned just below.
            close() // 关闭之前的数据库
        }

        currentDbName = userId
        // Hashing package name plus userId gives each user a separate file; a null userId is
        // concatenated as the text "null".
        val dbName = "im_${HashUtil.hash(AppConfig.getAppPackageName() + userId)}.db"

        // Destructive migration wipes data on a schema change instead of failing, and queries are
        // allowed on the main thread.
        database = Room.databaseBuilder(
            AppApplication.getContext(),
            AppDatabase::class.java,
            dbName
        )
            .fallbackToDestructiveMigration()
            .allowMainThreadQueries()
            .build()
    }

    /**
     * 获取数据库实例
     */
    fun getDatabase(): AppDatabase? = database

    /**
     * 关闭当前数据库
     */
    fun close() {
        database?.close()
        database = null
        currentDbName = null
    }

    fun getConversationDao() = database?.conversationDao()
    fun getBackgroundDao() = database?.backgroundDao()

    /**
     * 获取会话的本地背景图（如果存在）
     * @param conversationId 会话ID
     * @return 本地图片文件路径，若不存在则返回 null
     */
    suspend fun getChatLocalBg(conversationId: String): String? {
        val dao = getBackgroundDao() ?: return null
        return dao.findByConversationId(conversationId)?.localBg
    }

    /**
     * 获取会话的本地背景图（异步回调版本）
     */
    fun getChatLocalBg(conversationId: String, callback: (String?) -> Unit) {
        // Each call starts a new MainScope, so the callback runs on the main thread once the
        // lookup finishes.
        MainScope().launch {
            callback(getChatLocalBg(conversationId))
        }
    }

    /**
     * 更新或设置会话的本地背景图
     * @param conversationId 会话ID
     * @param localBg 本地图片文件路径
     * @return 始终返回 true
     */
    suspend fun updateChatLocalBg(conversationId: String, localBg: String): Boolean {
        // With no open database nothing is written, yet true is still returned.
        val dao = getBackgroundDao() ?: return true
        val existing = dao.findByConversationId(conversationId)

        // Copying the existing row keeps its timestamp; only new rows get the current time.
        if (existing != null) {
            // 已存在，更新 localBg 字段
            dao.upsert(
                existing.copy(localBg = localBg)
            )
        } else {
            // 不存在，创建新记录
            dao.upsert(
                ConversationEntity(
                    conversationId = conversationId,
                    localBg = localBg,
                    timestamp = System.currentTimeMillis()
                )
            )
        }
        return true
    }

    /**
     * 更新或设置会话的本地背景图（异步回调版本）
     */
    fun updateChatLocalBg(conversationId: String, localBg: String, callback: (Boolean) -> Unit) {
        MainScope().launch {
            callback(updateChatLocalBg(conversationId, localBg))
        }
    }
}
