package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Takes back the like of the comment id on the target targetId. The answer is read as
 * [CommentLikeApi.Bean] (the new like count).
 */
class CommentUnLikeApi : IRequestApi {
    override fun getApi(): String {
        return "comment/unLike"
    }

    private var target_id: String? = null
    var targetId: String?
        get() = target_id
        set(value) { target_id = value }

    var id: String? = null
}
