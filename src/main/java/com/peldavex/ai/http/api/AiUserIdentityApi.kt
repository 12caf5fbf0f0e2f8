package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Saves who the user is to an AI character: the name it calls the user, the user's sex and a
 * description of the user's identity.
 */
class AiUserIdentityApi : IRequestApi {
    override fun getApi(): String = "ai/userIdentity"

    /** The AI character's id. */
    var id: String? = null
    var nickname: String? = null
    var sex: String? = null
    var identity: String? = null
}
