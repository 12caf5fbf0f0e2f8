/*
 * Sends a list of price settings as JSON to ai/setChatPrice, and that list is the whole payload.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class SetChatPriceApi : IRequestApi, IRequestType {
    /**
     * The list starts empty, so an unset request sends no entries; passing null replaces the list.
     */
    private var set_price: ArrayList<AiMyList.RequestBean>? = ArrayList<AiMyList.RequestBean>()

    fun setSetPrice(set_price: ArrayList<AiMyList.RequestBean>?): SetChatPriceApi {
        this.set_price = set_price
        return this
    }

    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.JSON
    }

    override fun getApi(): String {
        return "ai/setChatPrice"
    }
}
