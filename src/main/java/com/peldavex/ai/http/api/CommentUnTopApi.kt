package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unpins the comment id on the target targetId. The answer carries no data.
 */
class CommentUnTopApi : IRequestApi {
    override fun getApi(): String {
        return "comment/unTop"
    }

    private var target_id: String? = null
    var targetId: String?
        get() = target_id
        set(value) { target_id = value }

    var id: String? = null
}
