package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * The banners of the discovery page, in display order.
 */
class BannersApi : IRequestApi {
    override fun getApi(): String {
        return "common_api/getBanners"
    }

    class Beans : ArrayList<BeansItem?>()

    class BeansItem {
        /** 1 = shown, 0 = hidden. */
        @field:SerializedName("status")
        var status: Int? = null
        @field:SerializedName("image_url")
        var imageUrl: String? = null
        @field:SerializedName("title")
        var title: String? = null
        /** For jump type 1: the image shown on the banner's detail page. */
        @field:SerializedName("content")
        var content: String? = null
        /** 1 = detail page, 2 = invite page, 3 = daily sign-in. */
        @field:SerializedName("jump_type")
        var jumpType: Int? = null
    }
}
