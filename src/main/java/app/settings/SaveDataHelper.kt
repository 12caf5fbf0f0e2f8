/*
 * Stores app settings, user data and cached objects in the default MMKV instance under fixed
 * string keys, with typed getters that fall back to 0, false or an empty string. Objects are
 * written as Gson JSON. Their getters catch any parse failure and return null, so callers must
 * handle a null result. saveUserInfo writes the whole user bean and also copies its fields into
 * separate keys, which getUserId, isMember, getChatModelName and the other simple getters then
 * read. HostPrefs keeps host and player settings in SPUtils rather than MMKV.
 */
package app.settings

import app.settings.AppContext
import com.peldavex.ai.bean.FullImageDialogInfoBean
import com.peldavex.ai.http.api.AiCardOpenApi
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.http.api.AiMyList
import com.peldavex.ai.http.api.PlotInfoApi
import com.peldavex.ai.http.api.UserInfoApi
import com.peldavex.ai.util.SPUtils
import com.hjq.gson.factory.GsonFactory
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SaveDataHelper {
    // 是否已同意隐私政策
    fun isPrivacyPolicyAgreed() = getBooleanValue("kv_is_agree_privacy_policy")
    // 同意隐私政策
    fun savePrivacyPolicyAgreed(agree: Boolean) {
        MMKV.defaultMMKV().putBoolean("kv_is_agree_privacy_policy", agree)
    }

    // 启动页面
    fun getStartPage() = getStringValue("kv_start_page")
    fun saveStartPage(url: String){
        MMKV.defaultMMKV().putString("kv_start_page", url)
    }

    // 是否会员
    fun isMember() = MMKV.defaultMMKV().getInt("kv_is_member", 0) == 1

    // 获取用户Id
    fun getUserId() = getStringValue("kv_user_id")

    // 获取IM用户Id
    fun getImUserId(): String = getStringOrDefault("kv_user_id_im", "")

    // 获取phone
    fun getPhone() = getStringValue("kv_phone")

    // 获取email
    fun getEmail() = getStringValue("kv_email")

    // 是否已读取/浏览过 充值协议
    fun isRechargeAgreementRead() = getBooleanValue("kv_is_read_recharge_agreement")
    fun saveRechargeAgreementRead(read: Boolean) {
        MMKV.defaultMMKV().putBoolean("kv_is_read_recharge_agreement", read)
    }

    // 保存邀请弹窗时间
    fun getInviteDialogTime() = getLongValue("kv_show_dialog_invite")
    fun saveInviteDialogTime(time: Long) {
        MMKV.defaultMMKV().putLong("kv_show_dialog_invite", time)
    }

    // 保存青少年模式弹窗时间
    fun getTeenModeDialogTime() = getLongValue("kv_show_dialog_teen_mode")
    fun saveTeenModeDialogTime(time: Long) {
        MMKV.defaultMMKV().putLong("kv_show_dialog_teen_mode", time)
    }

    // 删除包含特定关键字的所有key
    fun removeKeysContaining(fuzzyMatchingKey: String) {
        val kv = MMKV.defaultMMKV()
        // Matching keys are collected first and removed afterwards, so the key array is never
        // changed while it is being walked. A null key list is treated as empty, and matching is
        // by substring anywhere in the key.
        val keys = kv.allKeys() ?: arrayOf()
        val matchingKeys = mutableListOf<String>()
        for (key in keys) {
            if (key.contains(fuzzyMatchingKey)) {
                matchingKeys.add(key)
            }
        }
        matchingKeys.forEach { key ->
            kv.remove(key)
        }
    }

    // 获取当前聊天模型版本
    fun getChatModelName() = getStringValue("kv_chat_model_name")
    fun saveChatModelName(modelName: String?) {
        MMKV.defaultMMKV().putString("kv_chat_model_name", modelName)
    }
    fun getChatModelShortName(): String {
        var chatModelShortName = getStringValue("kv_chat_model_short_name")
        // The fallback is only computed and returned, never saved. Example: a model name of
        // "chat-V3-pro" yields "V3"; a name with no v-plus-digits part yields "V ".
        if (chatModelShortName.isEmpty() && getChatModelName().isNotEmpty()) {
            // 设置默认短的模型名称
            chatModelShortName = getChatModelName().extractVersion() ?: "V "
        }
        return chatModelShortName
    }
    fun saveChatModelShortName(shortName: String?) {
        MMKV.defaultMMKV().putString("kv_chat_model_short_name", shortName)
    }

    // 从模型名称中提取版本号，如 v3
    private fun String.extractVersion(): String? =
        Regex("v\\d+", RegexOption.IGNORE_CASE).find(this)?.value

    // 用户模式
    fun getUserModel() = getIntValue("kv_user_model")
    fun saveUserModel(model: Int?) {
        // A null model is stored as 0, which is the same value a missing key reads as.
        MMKV.defaultMMKV().putInt("kv_user_model", model ?: 0)
    }
    fun isUserModelTwo() = getUserModel() == 2

    // 已经完成的总作品数
    fun getCreatedCount() = getIntValue("kv_created_count")
    fun saveCreatedCount(num: Int) {
        MMKV.defaultMMKV().putInt("kv_created_count", num)
    }

    // 是否自动播放开关
    fun isAutoPlay() = getBooleanValue("kv_is_auto_play")
    fun saveAutoPlay(autoPlay: Boolean) {
        MMKV.defaultMMKV().putBoolean("kv_is_auto_play", autoPlay)
    }

    // 是否设置为自动、同时开启语音播放
    fun isAutoPlayAndVoice() = isAutoVoiceEnabled() && isAutoPlay()

    // 是否会员&自动播放
    fun isMemberAutoPlay() = isMember() && isAutoPlay()

    // 是否青少年模式密码
    fun isTeenPasswordSet() = getIntValue("kv_is_set_teenagers_password") == 1
    fun saveTeenPasswordSet(isSet: Int?) {
        MMKV.defaultMMKV().putInt("kv_is_set_teenagers_password", isSet ?: 0)
    }

    // 完成的作品数
    fun getAiNumber() = getIntValue("kv_ai_number")
    fun saveAiNumber(num: Int) {
        MMKV.defaultMMKV().putInt("kv_ai_number", num)
    }

    // 记录当天点击了“x”关闭聊天免费次数弹窗，当天不再弹出
    fun shouldShowChatFreeDialog(id: String = ""): Boolean {
        // The date comes from the default locale and time zone. The dialog is shown again once the
        // formatted day differs from the stored one, or when nothing is stored.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = formatter.format(Date())
        // A non-empty id gives each id its own dismiss record; an empty id uses the shared key.
        // All three methods must build the key the same way.
        val saveKey =
            if (id.isNotEmpty()) "kv_chat_free_num_dismiss_date_$id" else "kv_chat_free_num_dismiss_date"
        return getStringOrDefault(saveKey, "") != today
    }
    fun recordChatFreeDismissDate(id: String = "") {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = formatter.format(Date())
        val saveKey =
            if (id.isNotEmpty()) "kv_chat_free_num_dismiss_date_$id" else "kv_chat_free_num_dismiss_date"
        MMKV.defaultMMKV().putString(saveKey, today)
    }
    fun clearChatFreeDismissDate(id: String = "") {
        val saveKey =
            if (id.isNotEmpty()) "kv_chat_free_num_dismiss_date_$id" else "kv_chat_free_num_dismiss_date"
        MMKV.defaultMMKV().remove(saveKey)
    }


    // 草稿
    fun saveDraftAiImages(data: List<FullImageDialogInfoBean>) {
        MMKV.defaultMMKV().putString("kv_draft_create_ai_image", GsonFactory.getSingletonGson().toJson(data))
    }
    fun getDraftAiImages(): List<FullImageDialogInfoBean>? =
        try {
            // Besides parse errors, an unreadable stored value also makes this return null through
            // the catch.
            val price = MMKV.defaultMMKV().getString("kv_draft_create_ai_image", "")
            // The TypeToken subclass keeps the List element type, which Gson would otherwise lose
            // to erasure and read back as generic maps.
            val type = FullImageListType().type
            GsonFactory.getSingletonGson().fromJson<List<FullImageDialogInfoBean>>(price, type)
        } catch (ex: Exception) {
            null
        }
    fun clearDraftAiImage() {
        MMKV.defaultMMKV().remove("kv_draft_create_ai_image")
    }

    // 草稿
    fun saveDraftAiInfo(data: AiMyList.Data) {
        MMKV.defaultMMKV().putString("kv_draft_create_ai_info", GsonFactory.getSingletonGson().toJson(data))
    }
    fun getDraftAiInfo(): AiMyList.Data? =
        try {
            val price = MMKV.defaultMMKV().getString("kv_draft_create_ai_info", "")
            GsonFactory.getSingletonGson().fromJson(price, AiMyList.Data::class.java)
        } catch (ex: Exception) {
            null
        }
    fun clearDraftAiInfo() {
        MMKV.defaultMMKV().remove("kv_draft_create_ai_info")
    }

    // 创作其中的剧集草稿
    fun saveDraftPlotInfo(data: PlotInfoApi.Bean) {
        MMKV.defaultMMKV().putString("kv_draft_create_plot_info", GsonFactory.getSingletonGson().toJson(data))
    }
    fun getDraftPlotInfo(): PlotInfoApi.Bean? =
        try {
            val price = MMKV.defaultMMKV().getString("kv_draft_create_plot_info", "")
            GsonFactory.getSingletonGson().fromJson(price, PlotInfoApi.Bean::class.java)
        } catch (ex: Exception) {
            null
        }
    fun clearDraftPlotInfo() {
        MMKV.defaultMMKV().remove("kv_draft_create_plot_info")
    }


    /**
     * Removes any key passed in, including the cache keys used by the key-based save and get
     * methods below.
     */
    fun remove2(key: String){
        MMKV.defaultMMKV().remove(key)
    }

    // 是否自动播放语音
    fun saveAutoVoiceStatus(isAutoVoiceStatus: String) {
        MMKV.defaultMMKV().putString("kv_auto_voice_status", isAutoVoiceStatus)
    }
    /**
     * Only the exact string "1" enables auto voice; any other value, or a missing key, counts as
     * off.
     */
    fun isAutoVoiceEnabled(): Boolean = getStringValue("kv_auto_voice_status") == "1"

    // 保存用户信息
    fun saveUserInfo(bean: UserInfoApi.Bean?) {
        // A null bean writes nothing and leaves the earlier values in place. Each field copied
        // here is what the matching simple getter reads, so changing a key here means changing its
        // getter as well.
        bean?.let {
            MMKV.defaultMMKV().putString("kv_user_info", GsonFactory.getSingletonGson().toJson(it))
            MMKV.defaultMMKV().putString("kv_user_id", it.id)
            MMKV.defaultMMKV().putString("kv_user_id_im", it.imUserId)
            MMKV.defaultMMKV().putString("kv_user_id_im_userSig", it.userSig)
            MMKV.defaultMMKV().putString("kv_phone", it.phone)
            MMKV.defaultMMKV().putString("kv_email", it.email)
            MMKV.defaultMMKV().putInt("kv_is_member", it.isMember)
            MMKV.defaultMMKV().putString("kv_chat_model_name", it.chatModelName)
            MMKV.defaultMMKV().putString("kv_chat_model_short_name", it.chatModelShortName)
            MMKV.defaultMMKV().putInt("kv_user_model", it.userModel)
            MMKV.defaultMMKV().putInt("kv_is_set_teenagers_password", it.isSetTeenagersPassword)
            MMKV.defaultMMKV().putInt("kv_created_count", it.createdCount)
            MMKV.defaultMMKV().putInt("kv_ai_number", it.aiNumber)
            MMKV.defaultMMKV().putString("kv_auto_voice_status", it.autoVoiceStatus)
        }
    }
    fun getUserInfo(): UserInfoApi.Bean? =
        try {
            GsonFactory.getSingletonGson().fromJson(
                MMKV.defaultMMKV().getString("kv_user_info", ""), UserInfoApi.Bean::class.java
            )
        } catch (ex: Exception) { null }

    // AI角色列表
    fun saveAiMyList(key: String, data: AiMyList.Data) {
        // The caller chooses the key, so lists stored under different keys do not overwrite each
        // other; the matching getter must use the same key.
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }
    fun getAiMyList(key: String): AiMyList.Data? =
        try {
            val price = MMKV.defaultMMKV().getString(key, "")
            GsonFactory.getSingletonGson().fromJson(price, AiMyList.Data::class.java)
        } catch (ex: Exception) {
            null
        }

    // AI角色
    fun saveAiCard(key: String, data: AiCardOpenApi.Bean) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }
    fun getAiCard(key: String): AiCardOpenApi.Bean? =
        try {
            val price = MMKV.defaultMMKV().getString(key, "")
            GsonFactory.getSingletonGson().fromJson(price, AiCardOpenApi.Bean::class.java)
        } catch (ex: Exception) {
            null
        }

    // AI角色详情
    fun saveAiInfo(key: String, data: AiInfoApi.Bean) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }
    fun getAiInfo(key: String): AiInfoApi.Bean? =
        try {
            val price = MMKV.defaultMMKV().getString(key, "")
            GsonFactory.getSingletonGson().fromJson(price, AiInfoApi.Bean::class.java)
        } catch (ex: Exception) {
            null
        }

    // 剧集信息
    fun get(key: String): PlotInfoApi.Bean? =
        try {
            GsonFactory.getSingletonGson().fromJson(
                MMKV.defaultMMKV().getString(key, ""), PlotInfoApi.Bean::class.java
            )
        } catch (ex: Exception) { null }
    fun save(key: String, data: PlotInfoApi.Bean) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }

    fun getToken(): String = getStringOrDefault("kv_token", "")

    // 获取整数值
    fun getIntValue(key: String): Int = getIntOrDefault(key, 0)

    /**
     * The default applies only when the key is absent.
     */
    fun getIntOrDefault(key: String, defValue: Int): Int =
        MMKV.defaultMMKV().getInt(key, defValue)

    // 获取布尔值
    fun getBooleanValue(key: String): Boolean = getBooleanOrDefault(key, false)

    fun getBooleanOrDefault(key: String, defValue: Boolean): Boolean =
        MMKV.defaultMMKV().getBoolean(key, defValue)

    // 获取字符串
    fun getStringValue(key: String): String = getStringOrDefault(key, "")

    /**
     * MMKV's String getter is nullable, so the elvis guarantees a non-null result.
     */
    fun getStringOrDefault(key: String, defValue: String): String =
        MMKV.defaultMMKV().getString(key, defValue) ?: defValue

    // 获取长整型值
    fun getLongValue(key: String): Long = getLongOrDefault(key, 0L)

    fun getLongOrDefault(key: String, defValue: Long): Long =
        MMKV.defaultMMKV().getLong(key, defValue)

    /**
     * Each call fetches the SPUtils instance through the application context, so these values live
     * apart from the MMKV keys above.
     */
    object HostPrefs {
        fun isSwitchHost(): Boolean =
            SPUtils.getInstance(AppContext.getContext()).get("is_switch_host", false)

        fun setSwitchHost(switchHost: Boolean) {
            SPUtils.getInstance(AppContext.getContext()).put("is_switch_host", switchHost)
        }

        /** 当前统一的域名 **/
        fun getCurrentNewHost(): String =
            SPUtils.getInstance(AppContext.getContext()).get("current_new_host", "")

        /** 保存返回新的统一域名 **/
        fun setCurrentNewHost(host: String) {
            SPUtils.getInstance(AppContext.getContext()).put("current_new_host", host)
        }

        /** 当前播放器模式 **/
        var audioPlayModel: String
            get() = SPUtils.getInstance(AppContext.getContext()).get("audio_play_model", "")

            /** 保存播放器模式 **/
            set(model) {
            SPUtils.getInstance(AppContext.getContext()).put("audio_play_model", model)
        }
    }
}
