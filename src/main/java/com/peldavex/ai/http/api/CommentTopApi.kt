package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Pins the first-level comment id on the target targetId. The answer carries no data.
 */
class CommentTopApi : IRequestApi {
    override fun getApi(): String {
        return "comment/top"
    }

    private var target_id: String? = null
    var targetId: String?
        get() = target_id
        set(value) { target_id = value }

    var id: String? = null
}
