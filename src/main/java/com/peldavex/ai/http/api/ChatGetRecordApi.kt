/*
 * Builds the request for one page of chat records and describes its reply. Each setter stores one
 * optional parameter and returns the same instance through apply, so calls can be chained in any
 * order. getApi supplies the path, and the reply maps to Bean, which wraps a list of Item records.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

// Field names are the request parameter and JSON keys, so they keep the server's snake_case.
class ChatGetRecordApi : IRequestApi {

    private var ai_id: String? = null
    fun setAiId(aiId: String?) = apply { this.ai_id = aiId }

    private var last_message_id: String? = null
    fun setLastMessageId(lastMessageId: String?) = apply { this.last_message_id = lastMessageId }

    private var last_timestamp: String? = null
    fun setLastTimestamp(lastTimestamp: String?) = apply { this.last_timestamp = lastTimestamp }

    /**
     * The paging fields are nullable Ints that stay null until their setters are called.
     */
    private var page: Int? = null
    fun setPage(page: Int?) = apply { this.page = page }

    private var page_size: Int? = null
    fun setPageSize(pageSize: Int?) = apply { this.page_size = pageSize }

    override fun getApi(): String {
        return "chat/getRecord"
    }

    data class Bean(
        var complete: Int = 0,
        var list: List<Item>? = emptyList()
    )

    /**
     * Every Item field has a default value, so Item() can be built without arguments; width and
     * height are held as Strings, while create_time is a Long.
     */
    data class Item(
        var ai_id: String? = "0",
        var click_content: String? = "",
        var content: String? = "",
        var create_time: Long = 0L,
        var create_user_id: String? = "0",
        var expected_read_time: String? = "0",
        var id: String? = "0",
        var nickname: String? = "",
        var msg_content: String? = "",
        var read_content: String? = "",
        var role: String? = "",
        var source: String? = "",
        var type: String? ="",
        var width : String?= "",
        var height: String?= "",
        var local_path: String?= ""
    )
}
