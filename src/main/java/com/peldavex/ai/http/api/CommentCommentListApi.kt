package com.peldavex.ai.http.api

import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * One page of the comment messages for the signed-in user (replies to their comments, comments
 * on their AI characters, likes of their comments); from names the messages tab asking.
 */
class CommentCommentListApi : IRequestApi {
    override fun getApi(): String {
        return "comment/commentList"
    }

    var from: String? = null

    private var page: Int? = null
    var pageNum: Int?
        get() = page
        set(value) { page = value }

    private var page_size: Int? = null
    var pageSize: Int?
        get() = page_size
        set(value) { page_size = value }

    data class Bean(
        @SerializedName("data_list") var list: List<Data>? = emptyList(),
        var total: Int? = 0
    )

    /**
     * One message. type: 1 a reply to the user's comment, 2 a comment, 3 a like. content is the
     * other user's text, originalContent the user's own comment it refers to. articleId is the AI
     * character, targetId what was commented on, commentId the other user's comment and
     * replyUserId its writer. liked is 1 once the user has liked that comment.
     */
    data class Data(
        var avatar: String? = "",
        var nickname: String? = "",
        var content: String? = "",
        @SerializedName("original_content") var originalContent: String? = "",
        var image: String? = "",
        @SerializedName("create_time") var createTime: String? = "",
        var type: Int? = 0,
        @SerializedName("like_status") var liked: Int? = 0,
        @SerializedName("article_id") var articleId: String? = "",
        @SerializedName("target_id") var targetId: String? = "",
        @SerializedName("comment_id") var commentId: String? = "",
        @SerializedName("reply_user_id") var replyUserId: String? = ""
    )
}
