package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

// Field names are the request parameter and JSON keys, so they keep the server's snake_case.
class CommentChildApi : IRequestApi {
    override fun getApi(): String {
        return "comment/child"
    }

    private var page: Int? = null
    fun setPage(page: Int?) = apply { this.page = page }

    private var page_size: Int? = null
    fun setPageSize(pageSize: Int?) = apply { this.page_size = pageSize }

    private var exclude_id: String? = null
    fun setExcludeId(excludeId: String?) = apply { this.exclude_id = excludeId }

    private var pid: String? = null
    fun setPid(pid: String?) = apply { this.pid = pid }

    /**
     * Elements reuse CommentFirstApi.Child, so changing that class changes how this response
     * parses. data_list and total are nullable despite their defaults.
     */
    data class Bean(
        var data_list: List<CommentFirstApi.Child>? = emptyList(),
        var total: Int? = 0
    )
}
