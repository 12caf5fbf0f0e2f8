package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Adds a comment. On the AI page: targetId/targetType name what is commented on, pid the
 * first-level comment a reply goes under and replyId the comment it answers (both empty for a
 * first-level comment). From the messages screen: articleId is the AI character, commentId the
 * comment answered and replyUserId its writer. The answer's data is the new comment
 * (CommentFirstApi.Data, or CommentFirstApi.Child for a reply).
 */
class CommentAddApi : IRequestApi {
    override fun getApi(): String {
        return "comment/add"
    }

    private var target_id: String? = null
    var targetId: String?
        get() = target_id
        set(value) { target_id = value }

    private var target_type: String? = null
    var targetType: String?
        get() = target_type
        set(value) { target_type = value }

    var content: String? = null

    var pid: String? = null

    private var reply_id: String? = null
    var replyId: String?
        get() = reply_id
        set(value) { reply_id = value }

    private var article_id: String? = null
    var articleId: String?
        get() = article_id
        set(value) { article_id = value }

    private var comment_id: String? = null
    var commentId: String?
        get() = comment_id
        set(value) { comment_id = value }

    private var reply_user_id: String? = null
    var replyUserId: String?
        get() = reply_user_id
        set(value) { reply_user_id = value }
}
