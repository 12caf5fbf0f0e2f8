/*
 * Loads one page of the accounts the logged-in user follows. setPage and setPageSize fill the two
 * request fields and return this for chaining, and the answer is read as Bean: one page of Data
 * items plus the total count.
 */
package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * 我的关注
 */
class UserMyFollowApi : IRequestApi {
    /**
     * The property names page and page_size are what EasyHttp sends as the request keys, so
     * renaming either field changes what the server receives.
     */
    private var page: Int? = null
    private var page_size: Int? = null

    fun setPage(page: Int?): UserMyFollowApi {
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?): UserMyFollowApi {
        this.page_size = page_size
        return this
    }

    override fun getApi(): String {
        return "user/myFollow"
    }

    data class Bean(
        var list: List<Data>? = emptyList(),
        var total: Int? = 0,
    )

    /**
     * followStatus is 1 while the user follows this account, else 0. The counts are strings.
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
