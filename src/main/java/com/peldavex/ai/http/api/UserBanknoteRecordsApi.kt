/*
 * Collects the paging and filter values in private fields named after the request keys (page,
 * page_size, type, from); each setter stores one value and returns the request so calls chain.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the user's banknote records (type "3"); answered with [UserCreditRecordsApi.Bean].
 */
class UserBanknoteRecordsApi : IRequestApi {
    private var page: Int? = null
    private var page_size: Int? = null
    private var type: String? = null
    /**
     * Filters by direction as in UserCreditRecordsApi: "0" all, "1" income, "2" spending, "3"
     * expired.
     */
    private var from: String? = null

    fun setPageNum(pageNum: Int?): UserBanknoteRecordsApi {
        this.page = pageNum
        return this
    }

    fun setPageSize(pageSize: Int?): UserBanknoteRecordsApi {
        this.page_size = pageSize
        return this
    }

    fun setType(type: String?): UserBanknoteRecordsApi {
        this.type = type
        return this
    }

    fun setFrom(from: String?): UserBanknoteRecordsApi {
        this.from = from
        return this
    }

    override fun getApi(): String {
        return "user/banknoteRecords"
    }
}
