package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Request for "ai/delete": deletes the user's own agent [id] (the "delete agent" item of
 * MenuDialogs.useEditingItems). The answer has no data.
 */
class AiDeleteApi : IRequestApi {

    override fun getApi(): String {
        return "ai/delete"
    }

    var id: String? = null
}
