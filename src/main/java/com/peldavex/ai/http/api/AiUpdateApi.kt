package com.peldavex.ai.http.api

/**
 * Request for "ai/update": the same fields as [AiCreateApi] for the agent [id]. The answer is read
 * as [AiCreateApi.Bean].
 */
class AiUpdateApi : AiCreateApi() {

    override fun getApi(): String {
        return "ai/update"
    }

    var id: String? = null
}
