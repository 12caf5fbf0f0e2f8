/*
 * Describes the "message/notice" request, where page and page size are optional values set through
 * chained setters, and the response shape it maps to. Bean wraps a list of Data entries, the
 * interact and system summaries, and a total count.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class MessageNoticeApi : IRequestApi {
    private var page: Int? = null
    /**
     * Returns the same instance, so setPage and setPageSize can be chained.
     */
    fun setPage(value: Int?): MessageNoticeApi {
        page = value ; return this
    }
    private var page_size: Int? = null
    fun setPageSize(value: Int?): MessageNoticeApi {
        page_size = value ; return this
    }

    override fun getApi(): String = "message/notice"

    /**
     * Every field is nullable but has a non-null default, so a new Bean starts with an empty list
     * and a total of zero.
     */
    data class Bean(
				var data_list: List<Data>? = emptyList(),
			var interact: Interact? = Interact(),
			var system: System? = System(),
			var total: Int? = 0
    )

    data class Data(
        var ai_id: String? = "0",
			var bg_image: String? = "",
			var content: String? = "",
			var create_time: String? = "",
			var head_image: String? = "",
			var id: String? = "0",
			var introduction: String? = "",
			var is_top: String? = "",
			var title: String? = "",
			var type: String? = "",
			var ai_status: String?="",
        //红点数
        var unread: String? = "0",
    )

    data class Interact(
			var head_image: String? = "",
			var title: String? = "",
			var unread: String? = "0"
    )

    data class System(
			var head_image: String? = "",
			var title: String? = "",
			var unread: String? = "0",
			)
}
