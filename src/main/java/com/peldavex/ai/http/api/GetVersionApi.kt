package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * The latest app version. platform "1" is Android; type "2" marks the check from the About screen.
 */
class GetVersionApi : IRequestApi {
    override fun getApi(): String {
        return "common_api/getVersion"
    }

    private var type: String? = null
    private var platform: String? = null

    fun setType(type: String?): GetVersionApi {
        this.type = type
        return this
    }

    fun setPlatform(platform: String?): GetVersionApi {
        this.platform = platform
        return this
    }

    class Bean {
        @field:SerializedName("version_code")
        var versionCode: Int? = null

        @field:SerializedName("version_name")
        var versionName: String? = null

        /** "1" when the update is required. */
        @field:SerializedName("force_update")
        var forceUpdate: String? = null

        @field:SerializedName("update_log")
        var updateLog: String? = null

        @field:SerializedName("download_url")
        var downloadUrl: String? = null

        /** The name HomeActivity reads for [forceUpdate]; not a JSON key. */
        val force: String?
            get() = forceUpdate

        /** The name HomeActivity reads for [updateLog]; not a JSON key. */
        val content: String?
            get() = updateLog
    }
}
