/*
 * Builds a paged request for the chat message list: chained setters fill page and page_size,
 * getApi gives the relative path, and Bean with its Data rows holds the parsed reply.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * 消息列表（聊天）
 */
class MessageChatListApi: IRequestApi {

    private var page: Int? = null
    private var page_size: Int? = null

    fun setPage(page: Int?): MessageChatListApi {
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?): MessageChatListApi {
        this.page_size = page_size
        return this
    }

    override fun getApi(): String {
        return "message/chatList"
    }

    /**
     * A Bean built without arguments holds an empty list and a total of 0.
     */
    data class Bean(
        var data_list: List<Data>? = listOf(),
        var total: Int? = 0,
    )

    data class Data(
        var ai_id: String? = "0",
        var content: String? = "",
        var create_time: String? = "",
        var head_image: String? = "",
        var id: String? = "0",
        var introduction: String? = "",
        var nickname: String? = "",
        var is_top: Int = 0,     // 是否置顶
        var type: Int = 0
    )

}
