package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * Likes the comment commentId on the target targetId. The answer is the comment's new like count.
 */
class CommentLikeApi : IRequestApi {
    override fun getApi(): String {
        return "comment/like"
    }

    private var target_id: String? = null
    var targetId: String?
        get() = target_id
        set(value) { target_id = value }

    private var comment_id: String? = null
    var commentId: String?
        get() = comment_id
        set(value) { comment_id = value }

    data class Bean(
        @SerializedName("like_count") var likeCount: String? = "0"
    )
}
