/*
 * Serves app settings from one object: most getters read a single key from
 * ConfigCache.getConfigMap() and fall back to an empty string when the key is absent. Four list
 * getters instead parse a JSON string from that map with the shared Gson and the TypeToken
 * subclasses declared at the bottom. Other values are constants, or come from EasyConfig's current
 * server host, Build or BuildConfig. Nothing is stored here, so every call reads the cache again
 * and reflects whatever ConfigCache holds at that moment.
 */
package app.settings

import android.os.Build
import app.resource.BuildConfig
import com.peldavex.ai.bean.ConfigBean
import com.hjq.gson.factory.GsonFactory
import com.hjq.http.EasyConfig
import com.tencent.bugly.crashreport.CrashReport
import com.google.gson.reflect.TypeToken

object AppConfig {
    /**
     * Falls back to "5" only when ConfigCache returns null; an empty string is returned as it is.
     */
    fun getDefaultCount(): String {
        val withdrawalTips = ConfigCache.getDefaultCount()
        return withdrawalTips ?: "5"
    }

    /**
     * A non-string value makes the cast fail inside the try, and malformed JSON also throws; both
     * are reported to Bugly and become an empty list. Gson builds List types as ArrayList, so the
     * parsed result works as a MutableList.
     */
    fun getShareRules(): MutableList<ConfigBean.ConfigShareRules> = try {
        GsonFactory.getSingletonGson()
            .fromJson(
                ConfigCache.getConfigMap()["share_rule"] as String?,
                ShareRuleListType().type
            )
    } catch (e: Exception) {
        CrashReport.postCatchedException(e)
        mutableListOf()
    }

    fun getSupportInfo(): String {
        val supportInfo = ConfigCache.getSupportInfo()
        return supportInfo ?: ""
    }

    /** What sharing copies: the share link of user/shareUrl that the home screen caches (ConfigCache.setShareUrl). */
    fun getShareText(): String = com.tencent.mmkv.MMKV.defaultMMKV().getString("kv_share_url", "") ?: ""

    fun getStartPage(): String {
        return (ConfigCache.getConfigMap()["start_page"] as String?) ?: ""
    }

    /**
     * Uses the same parsing and failure handling as getShareRules, here for a plain list of rule
     * strings.
     */
    fun getTeenageModeRules(): MutableList<String> = try {
        GsonFactory.getSingletonGson()
            .fromJson(
                ConfigCache.getConfigMap()["teenage_mode_rules"] as String?,
                TeenageRuleListType().type
            )
    } catch (e: Exception) {
        CrashReport.postCatchedException(e)
        mutableListOf()
    }

    fun getTempCreditRule(): String {
        return (ConfigCache.getConfigMap()["temp_credit_rule"] as String?) ?: ""
    }

    val userProtocolUrl: String get() {
        return EasyConfig.getInstance().server.host + "user_protocol.html"
    }

    fun getUserQuestions(): MutableList<ConfigBean.ConfigUserQuestionsItem> = try {
        GsonFactory.getSingletonGson().fromJson(
            ConfigCache.getConfigMap()["user_questions"] as String?,
            UserQuestionListType().type
        )
    } catch (e: Exception) {
        CrashReport.postCatchedException(e)
        mutableListOf()
    }

    fun getVersionCode(): Int {
        return 113
    }

    fun getVersionName(): String {
        return "1.1.3"
    }

    /**
     * As in the other single-key getters, the cast is outside any try, so a non-string value in
     * the map throws ClassCastException here instead of falling back.
     */
    fun getWalletRule(): String {
        return (ConfigCache.getConfigMap()["wallet_rule"] as String?) ?: ""
    }

    fun getWithdrawalTips(): String {
        return (ConfigCache.getConfigMap()["withdrawal_tips"] as String?) ?: ""
    }

    fun getShopChannel(): String {
        return getGoogleShopFlag()
    }

    /**
     * With getUrlKey returning "url", the contains check is false and this yields "0".
     */
    val appShopFlag: String get() {
        return if (getUrlKey().contains("app_shops")) "1" else "0"
    }

    fun isGoogleShop(): Boolean {
        return false
    }

    /**
     * This is an exact string comparison, so a host that differs only by a trailing slash counts
     * as non-default.
     */
    fun isServerHostDefault(): Boolean {
        return EasyConfig.getInstance().server.host == getApiBaseUrl()
    }

    /**
     * Yields "1" only when the url key contains "google_shop" and isGoogleShop is false; with
     * getUrlKey giving "url", the result is "0".
     */
    fun getGoogleShopFlag(): String {
        return if (getUrlKey().contains("google_shop") && !isGoogleShop()) "1" else "0"
    }

    fun getAbout() = (ConfigCache.getConfigMap()["about"] as String?) ?: ""

    fun getAboutMemorySlot(): String {
        return (ConfigCache.getConfigMap()["about_memory_slot"] as String?) ?: ""
    }


    fun isLogEnable(): Boolean {
        return BuildConfig.LOG_ENABLE
    }

    fun getAboutPermMemory(): String {
        return (ConfigCache.getConfigMap()["about_perm_memory"] as String?) ?: ""
    }

    fun getAiCardIsResell(): String {
        return (ConfigCache.getConfigMap()["ai_card_is_resell"] as String?) ?: ""
    }

    fun getAiCreateTips(): String {
        return (ConfigCache.getConfigMap()["ai_create_tips"] as String?) ?: ""
    }

    fun getBlankValue(): String {
        return ""
    }

    fun getAppKey(): String {
        return "YOUR_APP_KEY"
    }

    fun getBuildType(): String {
        return "release"
    }

    fun getCardHotRule(): String {
        return (ConfigCache.getConfigMap()["card_hot_rule"] as String?) ?: ""
    }

    fun getCardPurchaseTips(): String {
        return (ConfigCache.getConfigMap()["card_purchase_tips"] as String?) ?: ""
    }

    fun getCardRule(): String {
        return (ConfigCache.getConfigMap()["card_rule"] as String?) ?: ""
    }

    fun getCredit1IsWithdrawal(): String {
        return (ConfigCache.getConfigMap()["credit1_is_withdrawal"] as String?) ?: ""
    }

    val credit3Rule: String get() {
        return (ConfigCache.getConfigMap()["credit3_rule"] as String?) ?: ""
    }

    fun getApiBaseUrl(): String {
        return "https://server.example/"
    }

    fun getDeviceModel(): String {
        return Build.MODEL
    }

    fun getUrlKey(): String {
        return "url"
    }

    fun getIncomeTips(): String {
        return (ConfigCache.getConfigMap()["income_tips"] as String?) ?: ""
    }

    fun getInviteBgImage(): String {
        return (ConfigCache.getConfigMap()["invite_bg_image"] as String?) ?: ""
    }

    fun getCustomerServiceUrl(): String {
        val supportInfo = ConfigCache.getCustomerServiceUrl()
        return supportInfo ?: ""
    }

    /**
     * Parsed like getShareRules from the "invite_rule" key, with the same empty-list fallback.
     */
    fun getInviteRules(): MutableList<String> = try {
        GsonFactory.getSingletonGson().fromJson(
            ConfigCache.getConfigMap()["invite_rule"] as String?,
            InviteRuleListType().type
        )
    } catch (e: Exception) {
        CrashReport.postCatchedException(e)
        mutableListOf()
    }

    fun isPlotOpen(): String {
        return (ConfigCache.getConfigMap()["is_open_plot"] as String?) ?: ""
    }

    fun getLotteryRule(): String {
        return (ConfigCache.getConfigMap()["lottery_rule"] as String?) ?: ""
    }

    fun getAppPackageName(): String {
        return "com.example.app"
    }

    /**
     * Uses the same host concatenation as userProtocolUrl, so it follows any host change made
     * through EasyConfig.
     */
    val privacyProtocolUrl: String get() {
        return EasyConfig.getInstance().server.host + "privacy_protocol.html"
    }

    fun getRechargeProtocol(): String {
        return (ConfigCache.getConfigMap()["recharge_protocol"] as String?) ?: ""
    }

    fun getShareBgImage(): String {
        return (ConfigCache.getConfigMap()["share_bg_image"] as String?) ?: ""
    }

    class ShareRuleListType : TypeToken<List<ConfigBean.ConfigShareRules>>()

    class TeenageRuleListType : TypeToken<List<String>>()

    class UserQuestionListType : TypeToken<List<ConfigBean.ConfigUserQuestionsItem>>()

    class InviteRuleListType : TypeToken<List<String>>()
}
