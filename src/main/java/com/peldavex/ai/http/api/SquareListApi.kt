/*
 * Describes a paged, filterable request for the square list: getApi gives the endpoint path, each
 * setter stores one filter and returns the same instance so calls chain, and Bean models the
 * reply.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class SquareListApi: IRequestApi {
    override fun getApi(): String {
        return "square/list"
    }

    private var from_page: String? = null
    private var keyword: String? = null
    private var page: Int? = null
    private var page_size: Int? = null
    private var sex: String? = null
    private var tag_id: String? = null

    fun setFromPage(from_page:String?):SquareListApi{
        this.from_page = from_page
        return this
    }

    fun setKeyword(keyword:String?):SquareListApi{
        this.keyword = keyword
        return this
    }

    fun setPage(page: Int?):SquareListApi{
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?):SquareListApi{
        this.page_size = page_size
        return this
    }

    fun setSex(sex: String?):SquareListApi{
        this.sex = sex
        return this
    }

    fun setTagId(tag_id: String?):SquareListApi{
        this.tag_id = tag_id
        return this
    }


    /**
     * Unlike the creator list's Bean, both fields are non-null with no defaults, and each list
     * entry reuses AiInfoApi.Bean.
     */
    data class Bean(
        val count: Int,
        val data_list: List<AiInfoApi.Bean>
    )

}
