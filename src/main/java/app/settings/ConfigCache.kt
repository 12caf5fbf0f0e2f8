package app.settings

import com.tencent.mmkv.MMKV

/**
 * The server's configs (key -> value strings from GetConfigsApi), held in memory for the process:
 * callers fetch them while their map is empty: the login only the 系统协议 group, the home screen
 * all. A few values the app caches with them are kept in MMKV.
 */
object ConfigCache {

    private const val KV_INVITE_CODE = "kv_invite_code"
    private const val KV_SHARE_URL = "kv_share_url"
    private const val KV_REWARD_LOVE_NUM = "kv_reward_love_num"
    private const val KV_CREDIT2 = "kv_credit2"
    private const val KV_CATEGORY_TOTAL = "kv_category_total"

    private val configs: MutableMap<String, Any?> = object : LinkedHashMap<String, Any?>() {
        override fun clear() = super.clear().also { homeConfigs.clear() }
    }

    /** The groups the home screen fetched ("系统协议,海报,系统配置"), written through to the cached configs. */
    private val homeConfigs: MutableMap<String, Any?> = object : LinkedHashMap<String, Any?>() {
        override fun put(key: String, value: Any?): Any? = super.put(key, value).also { configs[key] = value }
    }

    /** The cached configs. */
    fun getConfigMap(): MutableMap<String, Any?> = configs

    fun getConfigs(): MutableMap<String, Any?> = homeConfigs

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
}
