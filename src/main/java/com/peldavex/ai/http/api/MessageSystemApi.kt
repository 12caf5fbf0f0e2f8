package com.peldavex.ai.http.api

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi
import kotlinx.parcelize.Parcelize

/**
 * 系统消息列表
 */
class MessageSystemApi : IRequestApi {

    /**
     * The field names are the request keys; callers set them through pageNum and pageSize.
     */
    private var page: Int? = null
    private var page_size: Int? = null

    var pageNum: Int?
        get() = page
        set(value) {
            page = value
        }

    var pageSize: Int?
        get() = page_size
        set(value) {
            page_size = value
        }

    override fun getApi(): String {
        return "message/system"
    }

    data class Bean(
        var list: List<Data>? = emptyList(),
        var total: Int? = 0,
    )

    /**
     * Parcelable so one message can travel to its detail screen in an Intent. relUser is set only
     * for messages about another user; their content then holds one "{用户}" placeholder.
     */
    @Parcelize
    data class Data(
        var title: String? = "",
        var content: String? = "",
        var name: String? = "",
        var image: String? = "",
        var time: String? = "",
        @SerializedName("rel_user")
        var relUser: RelUser? = null,
    ) : Parcelable

    @Parcelize
    data class RelUser(
        @SerializedName("avatar")
        var avatarUrl: String? = "",
        var nickname: String? = "",
        var code: String? = "",
    ) : Parcelable
}
