package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys the monthly chat image sending with gold (category type 8).
 */
class UserRechargeBuyImgSendNumberApi : IRequestApi {
    private var category_id: String? = null

    fun setCategoryId(categoryId: String?): UserRechargeBuyImgSendNumberApi {
        this.category_id = categoryId
        return this
    }

    override fun getApi(): String {
        return "user_recharge/buyImgSendNumber"
    }
}
