/*
 * Supplies request metadata: a fixed platform name, a mutable language code, build and config
 * values, and a per-install equipment id kept in MMKV. buildSignature joins the equipment id,
 * language, platform, the caller's timestamp and the version into a key=value string and hands it
 * to HashUtil.hash, so changing language before signing changes the signature.
 */
package com.peldavex.ai.util

import android.content.Context
import android.icu.util.Calendar
import android.os.Build
import android.util.Base64
import app.settings.AppConfig
import app.settings.ConfigCache
import com.peldavex.ai.http.model.HttpCacheManager
import com.tencent.mmkv.MMKV
import java.util.Locale

object AppInfo {

    const val PLATFORM: String = "Android"

    var language: String = "zh_cn"

    val brand get() = Build.BRAND

    val appVersion get() = AppConfig.getVersionName()

    val appId: String get() = AppConfig.getShopChannel()

    val appSecret get() = AppConfig.getGoogleShopFlag()

    val token get() = MMKV.defaultMMKV().getString("kv_token", "")

    val originCode: String get() = "0"

    val equipmentId: String
        get() {
            // The id is built once and stored under kv_equipment_id, and later reads return the
            // stored value. Month gets +1 because Calendar months start at zero. Base64.DEFAULT
            // wraps lines, so the stored id ends with a line break.
            var uuid = MMKV.defaultMMKV().getString("kv_equipment_id", "")
            if (uuid.isNullOrEmpty()) {
                val cal = Calendar.getInstance(Locale.CHINA)
                val date = "${cal[Calendar.YEAR]}-${cal[Calendar.MONTH] + 1}-${cal[Calendar.DAY_OF_MONTH]}"
                uuid = base64Encode("${PLATFORM}${Build.MODEL}$date")
                MMKV.defaultMMKV().putString("kv_equipment_id", uuid)
            }
            return uuid
        }

    val timestamp: String
        get() = "${System.currentTimeMillis() / 1000}"

    fun resetLanguage(context: Context) {
        language = "zh_cn"
    }

    fun clearCache() {
        HttpCacheManager.clear()
        ConfigCache.getConfigMap().clear()
    }

    /**
     * Signs the passed tmestamp rather than the timestamp property, so the signed second is
     * whatever the caller supplies; keys are appended in a fixed alphabetical order.
     */
    fun buildSignature(tmestamp: String): String {
        val sb = StringBuilder()
        sb.append("equipment_id=$equipmentId")
        sb.append("&language=${language}")
        sb.append("&origin_type=${PLATFORM}")
        sb.append("&timestamp=${tmestamp}")
        sb.append("&version=${appVersion}")
        return HashUtil.hash(sb.toString())
    }

    fun base64Encode(value: String): String {
        return String(Base64.encode(value.toByteArray(), Base64.DEFAULT), Charsets.UTF_8)
    }


}
