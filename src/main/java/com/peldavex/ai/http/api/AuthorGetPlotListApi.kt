package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the plots an author published. The reply has the shape of the square list
 * (SquareListApi.Bean).
 */
class AuthorGetPlotListApi : IRequestApi {
    override fun getApi(): String {
        return "author/getPlotList"
    }

    /** The author's user id. */
    private var id: String? = null
    private var page: Int? = null
    private var page_size: Int? = null

    fun setId(id: String?): AuthorGetPlotListApi {
        this.id = id
        return this
    }

    fun setPage(page: Int?): AuthorGetPlotListApi {
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?): AuthorGetPlotListApi {
        this.page_size = page_size
        return this
    }
}
