package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Request for "user/createRoleTags": a custom role tag named [name]. The answer is the new tag.
 */
class UserCreateRoleTagsApi : IRequestApi {

    override fun getApi(): String {
        return "user/createRoleTags"
    }

    private var name: String? = null
    private var type: String? = null

    fun setName(name: String?): UserCreateRoleTagsApi {
        this.name = name
        return this
    }

    fun setType(type: String?): UserCreateRoleTagsApi {
        this.type = type
        return this
    }

    data class Bean(
        var id: String? = null,
        var name: String? = null
    )
}
