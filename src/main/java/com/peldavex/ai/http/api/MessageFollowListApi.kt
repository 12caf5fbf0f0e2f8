/*
 * Builds a paged request for the follow message list: chained setters fill page and page_size,
 * getApi names the path, and Bean with its Data rows holds the reply.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * 消息列表（关注）
 */
class MessageFollowListApi: IRequestApi {

    private var page: Int? = null
    private var page_size: Int? = null

    fun setPage(page: Int?): MessageFollowListApi {
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?): MessageFollowListApi {
        this.page_size = page_size
        return this
    }

    override fun getApi(): String {
        return "message/followList"
    }

    /**
     * Both fields here are non-null with no defaults, so each Bean must be given a list and a
     * total.
     */
    data class Bean(
        val data_list: List<Data>,
        val total: Int,
    )

    data class Data(
        var comment_num: String? = "0",
        var create_time: String? = "",
        var followed_num: String? = "0",
        var head_image: String? = "",
        var id: String? = "0",
        var im_user_id: String? = "",
        var nickname: String? = "",
        var introduction: String? = "",
        var isTop: Boolean = false,     // 是否置顶
        var type: Int? = 0
    )

}
