package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * 我的粉丝
 */
class UserMyFansApi : IRequestApi {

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
        return "user/myFans"
    }

    data class Bean(
        var list: List<Data>? = emptyList(),
        var total: Int? = 0,
    )

    /**
     * followStatus is 1 when the user follows this fan back, else 0. The counts are strings.
     */
    data class Data(
        @SerializedName("user_id")
        var userId: String? = "",
        var avatar: String? = "",
        var nickname: String? = "",
        @SerializedName("fans_num")
        var fansCount: String? = "0",
        @SerializedName("follow_num")
        var followCount: String? = "0",
        @SerializedName("follow_status")
        var followStatus: Int? = 0,
    )
}
