/*
 * Describes a paged request for the square's creator list: getApi supplies the endpoint path,
 * chained setters store the page and page size, and the nested Bean, Data and Ai classes give the
 * reply's shape, where each creator entry carries its own list of AI entries.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class SquareCreatorListApi: IRequestApi {
    override fun getApi(): String {
        return "square/creatorList"
    }

    /**
     * Both paging fields start null and stay null until their setter is called.
     */
    private var page: Int? = null
    private var page_size: Int? = null


    fun setPage(page: Int?): SquareCreatorListApi{
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?): SquareCreatorListApi{
        this.page_size = page_size
        return this
    }

    data class Bean(
        var count: Int? = 0,
        var data_list: List<Data>? = listOf()
    )

    /**
     * Counts such as total_ai and total_fans arrive as strings, defaulting to "0" rather than
     * null.
     */
    data class Data(
        var ai_list: List<Ai>? = listOf(),
        var head_image: String? = "",
        var id: String? = "0",
        var is_follow: String? = "0",
        var nickname: String? = "",
        var total_ai: String? = "0",
        var total_fans: String? = "0",
        var total_message: String? = "0"
    )

    data class Ai(
        var bg_image: String? = "",
        var create_user: String? = "0",
        var friends_num: String? = "0",
        var id: String? = "0",
        var introduction: String? = "",
        var message_num: String? = "0",
        var nickname: String? = "",
        var open_remark: String? = "",
        var role_tags: List<String>? = listOf(),
        var video_url: String? = ""
    )
}
