package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * An author's public profile (a user who created AI characters), with whether the caller follows
 * them.
 */
class AuthorInfoApi : IRequestApi {
    override fun getApi(): String {
        return "author/info"
    }

    /** The author's user id. */
    private var id: String? = null

    fun setId(id: String?): AuthorInfoApi {
        this.id = id
        return this
    }

    class Bean {
        @field:SerializedName("nickname")
        var name: String? = null
        @field:SerializedName("code")
        var code: String? = null
        @field:SerializedName("avatar")
        var avatar: String? = null
        @field:SerializedName("signature")
        var signature: String? = null
        @field:SerializedName("fans_num")
        var fansNum: String? = null
        @field:SerializedName("ai_num")
        var aiNum: String? = null
        @field:SerializedName("message_num")
        var messageNum: String? = null
        /** "1" while the caller follows this author, otherwise "0". */
        @field:SerializedName("follow_status")
        var followStatus: String? = null
    }
}
