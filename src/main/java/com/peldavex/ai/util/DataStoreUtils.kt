/*
 * Persists settings in two Preferences DataStores: a per-user store, whose keys gain a
 * "user_<id>_" prefix while a user id is set, and a global store that uses bare keys. One instance
 * is built through getInstance or init, and requireInstance works only after one of them has run.
 * Reads and writes pick the typed DataStore key from the runtime type of the default or value.
 * Each suspend operation has a runBlocking twin that blocks the caller, and the clear methods read
 * the current key names first, then remove them in a separate edit.
 */
package com.peldavex.ai.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * 首先在应用的 Application 类中初始化: DataStoreUtils.init(this)
 */
class DataStoreUtils private constructor(context: Context) {

    // 成员扩展属性委托
    private val Context.appDataStore by preferencesDataStore(name = "app_datastore")
    /**
     * Two separate files keep user and global settings apart, so clearing one store leaves the
     * other untouched.
     */
    private val Context.globalSettingsDataStore by preferencesDataStore(name = "global_settings")

    /**
     * Holding the application context keeps the singleton from retaining whatever Activity or
     * other context was passed first.
     */
    private val context = context.applicationContext

    /**
     * Opened on first use, so constructing the instance does no DataStore work.
     */
    private val userStore: DataStore<Preferences> by lazy { context.appDataStore }
    private val globalStore: DataStore<Preferences> by lazy { context.globalSettingsDataStore }
    /**
     * Null means user keys are read and written without a prefix; every call reads this field, so
     * switching users redirects later operations without reopening the store.
     */
    private var userId: String? = null

    companion object {
        @Volatile private var instance: DataStoreUtils? = null

        fun getInstance(context: Context): DataStoreUtils {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside synchronized stops two threads from both constructing
            // one. Later calls ignore their context argument and return the first instance.
            return instance ?: synchronized(this) {
                instance ?: DataStoreUtils(context).also { instance = it }
            }
        }

        // 初始化方法（在 Application.onCreate 中调用）
        fun init(context: Context) {
            // getInstance already stores the instance, so this assignment only repeats it; calling
            // init again keeps the first instance.
            instance = getInstance(context)
        }

        // 获取单例实例（初始化后可用）
        fun requireInstance(): DataStoreUtils {
            // Throws until init or getInstance has run at least once.
            return instance ?: throw UninitializedPropertyAccessException(
                "DataStoreUtils has not been initialized, please call init() first"
            )
        }
    }

    /**
     * Example: userId "42" gives "user_42_", so key "theme" becomes "user_42_theme"; with no user
     * the key stays "theme".
     */
    private fun getUserPrefix(): String = userId?.let { "user_${it}_" } ?: ""

    private fun prefixUserKey(key: String): String = "${getUserPrefix()}$key"

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    // 同步读取全局设置（默认值，type 类型T）
    fun <T> getGlobalSettingSync(key: String, default: T): T = runBlocking {
        // The calling thread waits until the DataStore read completes, even when it is the main
        // thread.
        getGlobalSettingAsync(key, default)
    }

    // 异步读取全局设置
    suspend fun <T> getGlobalSettingAsync(key: String, default: T): T {
        // The branch follows the runtime type of default, so a value must be read with a default
        // of the type it was written with; a null default or any other type returns the default
        // without touching the store. first() takes the current snapshot rather than observing
        // changes.
        return when (default) {
            is String -> globalStore.data.map { it[stringPreferencesKey(key)] ?: default }.first() as T
            is Int -> globalStore.data.map { it[intPreferencesKey(key)] ?: default }.first() as T
            is Long -> globalStore.data.map { it[longPreferencesKey(key)] ?: default }.first() as T
            is Float -> globalStore.data.map { it[floatPreferencesKey(key)] ?: default }.first() as T
            is Boolean -> globalStore.data.map { it[booleanPreferencesKey(key)] ?: default }.first() as T
            else -> default
        }
    }

    // 同步读取用户设置
    fun <T> getSync(key: String, default: T): T = runBlocking {
        getUserSettingAsync(key, default)
    }

    // 异步读取用户设置
    suspend fun <T> getUserSettingAsync(key: String, default: T): T {
        // The prefix is computed here, so the result depends on the user id set at call time.
        val prefixedKey = prefixUserKey(key)
        return when (default) {
            is String -> userStore.data.map { it[stringPreferencesKey(prefixedKey)] ?: default }.first() as T
            is Int -> userStore.data.map { it[intPreferencesKey(prefixedKey)] ?: default }.first() as T
            is Long -> userStore.data.map { it[longPreferencesKey(prefixedKey)] ?: default }.first() as T
            is Float -> userStore.data.map { it[floatPreferencesKey(prefixedKey)] ?: default }.first() as T
            is Boolean -> userStore.data.map { it[booleanPreferencesKey(prefixedKey)] ?: default }.first() as T
            else -> default
        }
    }

    // 异步存储用户设置
    suspend fun putUserSettingAsync(key: String, value: Any?) {
        val prefixedKey = prefixUserKey(key)
        // Supported types match the read methods; any other type throws IllegalArgumentException
        // rather than being stored.
        when (value) {
            is String -> userStore.edit { it[stringPreferencesKey(prefixedKey)] = value }
            is Int -> userStore.edit { it[intPreferencesKey(prefixedKey)] = value }
            is Long -> userStore.edit { it[longPreferencesKey(prefixedKey)] = value }
            is Float -> userStore.edit { it[floatPreferencesKey(prefixedKey)] = value }
            is Boolean -> userStore.edit { it[booleanPreferencesKey(prefixedKey)] = value }
            // Preferences keys compare by name, so removing through a string key deletes the entry
            // whatever type it was stored as; the same holds for the remove and contains calls
            // below.
            null -> userStore.edit { it.remove(stringPreferencesKey(prefixedKey)) }
            else -> throw IllegalArgumentException("Unsupported type: ${value::class.java}")
        }
    }

    // 异步存储全局设置
    suspend fun putGlobalSettingAsync(key: String, value: Any?) {
        // Same dispatch as the user writer, but on the bare key, unaffected by the current user
        // id.
        when (value) {
            is String -> globalStore.edit { it[stringPreferencesKey(key)] = value }
            is Int -> globalStore.edit { it[intPreferencesKey(key)] = value }
            is Long -> globalStore.edit { it[longPreferencesKey(key)] = value }
            is Float -> globalStore.edit { it[floatPreferencesKey(key)] = value }
            is Boolean -> globalStore.edit { it[booleanPreferencesKey(key)] = value }
            null -> globalStore.edit { it.remove(stringPreferencesKey(key)) }
            else -> throw IllegalArgumentException("Unsupported type: ${value::class.java}")
        }
    }

    // 同步存储全局设置
    fun putGlobalSettingSync(key: String, value: Any?): Unit = runBlocking {
        putGlobalSettingAsync(key, value)
    }


    // 同步存储用户设置
    fun putSync(key: String, value: Any?): Unit = runBlocking {
        putUserSettingAsync(key, value)
    }

    // 异步删除用户设置
    suspend fun removeUserSettingAsync(key: String) {
        val prefixedKey = prefixUserKey(key)
        // Because the prefix is applied, only the current user's copy of the key is removed.
        userStore.edit { it.remove(stringPreferencesKey(prefixedKey)) }
    }

    // 异步删除全局设置
    suspend fun removeGlobalSettingAsync(key: String) {
        globalStore.edit { it.remove(stringPreferencesKey(key)) }
    }


    // 同步删除全局设置
    fun removeGlobalSettingSync(key: String): Unit = runBlocking {
        removeGlobalSettingAsync(key)
    }

    // 同步删除用户设置
    fun removeSync(key: String): Unit = runBlocking {
        removeUserSettingAsync(key)
    }

    // 异步清除当前用户数据；未设置用户时清除不带用户前缀的键
    suspend fun clear() {
        // Example: with user "7", "user_7_a" and "user_7_b" are removed while "theme" and
        // "user_8_a" remain; with no user, "theme" is removed and every "user_" key remains.
        val userPrefix = getUserPrefix()
        if (userPrefix.isEmpty()) {
            // Names come from one snapshot taken before editing; a key written between this read
            // and the edit below is not removed.
            val keysToRemove = userStore.data.map { prefs ->
                prefs.asMap().keys.map { it.name }.filter { !it.startsWith("user_") }.toSet()
            }.first()

            userStore.edit { prefs ->
                keysToRemove.forEach { key ->
                    prefs.remove(stringPreferencesKey(key))
                }
            }
            return
        }

        val keysToRemove = userStore.data.map { prefs ->
            prefs.asMap().keys.map { it.name }.filter { it.startsWith(userPrefix) }.toSet()
        }.first()

        userStore.edit { prefs ->
            keysToRemove.forEach { key ->
                prefs.remove(stringPreferencesKey(key))
            }
        }
    }

    // 异步清除所有数据（危险：会删除所有用户和设置数据！）
    suspend fun clearAllData() {
        // ⚠️ 注意：这会删除所有用户数据和全局设置！
        userStore.edit { it.clear() }
        // Runs after the user store is cleared; if the first edit throws, the global settings are
        // left intact.
        globalStore.edit { it.clear() }
    }

    // 同步清除所有数据（危险）
    fun clearAllDataSync(): Unit = runBlocking {
        clearAllData()
    }

    // 异步清除所有用户数据（保留全局设置）
    suspend fun clearAllUsersData() {
        // Only prefixed keys go; values written while no user id was set stay in the user store,
        // as do all global settings.
        val allKeys = userStore.data.map { prefs ->
            prefs.asMap().keys.map { it.name }.filter { it.startsWith("user_") }.toSet()
        }.first()

        userStore.edit { prefs ->
            allKeys.forEach { key ->
                prefs.remove(stringPreferencesKey(key))
            }
        }
    }

    // 同步清除所有用户数据（保留全局设置）
    fun clearAllUsersDataSync(): Unit = runBlocking {
        clearAllUsersData()
    }

    // 精准清除当前用户数据
    suspend fun clearCurrentUserPrecisely() {
        // With no user set the prefix is empty, so keys carrying the "user_" prefix are skipped and
        // other users' keys stay in place.
        val keysToRemove = getUserKeys().let { keys ->
            if (getUserPrefix().isEmpty()) keys.filter { !it.startsWith("user_") }.toSet() else keys
        } // 只获取当前用户的 keys

        userStore.edit { prefs ->
            keysToRemove.forEach { key ->
                prefs.remove(stringPreferencesKey(key))
            }
        }
    }

    // 精准清除当前用户数据（同步版本）
    fun clearCurrentUserPreciselySync(): Unit = runBlocking {
        clearCurrentUserPrecisely()
    }

    // 清除全局设置
    suspend fun clearGlobalSettings() {
        globalStore.edit { it.clear() }
    }

    // 清除全局设置（同步版本）
    fun clearGlobalSettingsSync(): Unit = runBlocking {
        clearGlobalSettings()
    }


    // 同步清除当前用户数据
    fun clearSync(): Unit = runBlocking {
        clear()
    }

    // 异步清除指定用户的数据
    suspend fun clearUserData(userId: String) {
        // The prefix comes from the argument, so this works for any user regardless of the id
        // currently set.
        val userPrefix = "user_${userId}_"
        val keysToRemove = userStore.data.map { prefs ->
            prefs.asMap().keys.map { it.name }.filter { it.startsWith(userPrefix) }.toSet()
        }.first()

        userStore.edit { prefs ->
            keysToRemove.forEach { key ->
                prefs.remove(stringPreferencesKey(key))
            }
        }
    }

    // 同步清除指定用户的数据
    fun clearUserDataSync(userId: String): Unit = runBlocking {
        clearUserData(userId)
    }

    // 异步检查当前用户键是否存在
    suspend fun containsUserKey(key: String): Boolean {
        val prefixedKey = prefixUserKey(key)
        // True for a key of any stored type, since the check matches by name.
        return userStore.data.map { it.contains(stringPreferencesKey(prefixedKey)) }.first()
    }

    // 异步检查全局设置键是否存在
    suspend fun containsGlobalKey(key: String): Boolean {
        return globalStore.data.map { it.contains(stringPreferencesKey(key)) }.first()
    }

    // 同步检查全局设置键是否存在
    fun containsGlobalSettingSync(key: String): Boolean = runBlocking {
        containsGlobalKey(key)
    }

    // 同步检查当前用户键是否存在
    fun containsSync(key: String): Boolean = runBlocking {
        containsUserKey(key)
    }

    // 异步获取当前用户所有键
    suspend fun getUserKeys(): Set<String> {
        // With no user id the prefix is empty, every name matches, and the result includes other
        // users' keys too.
        val prefix = getUserPrefix()
        return userStore.data.map { prefs ->
            prefs.asMap().keys
                .map { it.name }
                .filter { it.startsWith(prefix) }
                .toSet()
        }.first()
    }
}
