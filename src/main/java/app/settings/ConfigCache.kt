package app.settings

import com.hjq.gson.factory.GsonFactory
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/**
 * The server's configs (key -> value strings from GetConfigsApi) and a few values the app caches
 * with them. The config map is kept in MMKV as JSON: every change to the map is written at once,
 * so it is there again after a restart.
 */
object ConfigCache {

    private const val KV_CONFIGS = "kv_configs"
    private const val KV_INVITE_CODE = "kv_invite_code"
    private const val KV_SHARE_URL = "kv_share_url"
    private const val KV_REWARD_LOVE_NUM = "kv_reward_love_num"
    private const val KV_CREDIT2 = "kv_credit2"
    private const val KV_CATEGORY_TOTAL = "kv_category_total"

    private val configs: StoredMap by lazy { StoredMap().apply { load() } }

    /** The cached configs; writes into it (put, remove, clear) are stored. */
    fun getConfigMap(): MutableMap<String, Any?> = configs

    fun getDefaultCount(): String? = configs["default_count"] as String?

    fun getSupportInfo(): String? = configs["support_info"] as String?

    fun getCustomerServiceUrl(): String? = configs["customer_service_url"] as String?

    // 金币余额（credit2）
    fun getGoldBalance(): Int = MMKV.defaultMMKV().getInt(KV_CREDIT2, 0)
    fun saveCredit2(credit2: Int) {
        MMKV.defaultMMKV().putInt(KV_CREDIT2, credit2)
    }

    fun setInviteCode(code: String?) {
        MMKV.defaultMMKV().putString(KV_INVITE_CODE, code ?: "")
    }

    fun setShareUrl(url: String?) {
        MMKV.defaultMMKV().putString(KV_SHARE_URL, url ?: "")
    }

    fun setRewardLoveNum(num: String?) {
        MMKV.defaultMMKV().putString(KV_REWARD_LOVE_NUM, num ?: "")
    }

    // 购买次数类目的总数
    fun setCategoryTotal(total: Int) {
        MMKV.defaultMMKV().putInt(KV_CATEGORY_TOTAL, total)
    }

    private class StoredMap : LinkedHashMap<String, Any?>() {

        fun load() {
            val json = MMKV.defaultMMKV().getString(KV_CONFIGS, null)
            if (json.isNullOrEmpty()) return
            try {
                val stored: Map<String, String?>? = GsonFactory.getSingletonGson()
                    .fromJson(json, StringMapType().type)
                stored?.let { super.putAll(it) }
            } catch (e: Exception) {
                // A damaged entry is dropped; the configs are fetched again.
                MMKV.defaultMMKV().remove(KV_CONFIGS)
            }
        }

        private fun save() {
            MMKV.defaultMMKV().putString(KV_CONFIGS, GsonFactory.getSingletonGson().toJson(HashMap(this)))
        }

        override fun put(key: String, value: Any?): Any? {
            val old = super.put(key, value)
            save()
            return old
        }

        override fun putAll(from: Map<out String, Any?>) {
            super.putAll(from)
            save()
        }

        override fun remove(key: String): Any? {
            val old = super.remove(key)
            save()
            return old
        }

        override fun clear() {
            super.clear()
            MMKV.defaultMMKV().remove(KV_CONFIGS)
        }
    }

    private class StringMapType : TypeToken<Map<String, String?>>()
}
