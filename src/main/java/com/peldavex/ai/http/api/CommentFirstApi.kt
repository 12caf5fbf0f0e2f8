package com.peldavex.ai.http.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.hjq.http.config.IRequestApi

/**
 * One page of an AI character's first-level comments, each with the first few of its replies.
 * Private fields are the request keys; the properties are what the callers set.
 */
class CommentFirstApi : IRequestApi {
    override fun getApi(): String {
        return "comment/first"
    }

    private var target_id: String? = null
    var targetId: String?
        get() = target_id
        set(value) { target_id = value }

    /** What is commented on; "1" is an AI character. */
    private var target_type: String? = null
    var targetType: String?
        get() = target_type
        set(value) { target_type = value }

    var page: Int? = null

    private var page_size: Int? = null
    var pageSize: Int?
        get() = page_size
        set(value) { page_size = value }

    /**
     * total counts the first-level comments (for paging); commentCount counts every comment on the
     * target, replies included (shown on the tab).
     */
    data class Bean(
        @SerializedName("data_list") var dataList: List<Data>? = emptyList(),
        var total: Int? = 0,
        @SerializedName("comment_count") var commentCount: Int? = 0
    )

    /** The commenter, and on a reply the user replied to. */
    data class UserInfo(
        @SerializedName("user_id") var userId: String? = "",
        var nickname: String? = "",
        var avatar: String? = ""
    )

    /**
     * What a first-level comment (Data) and a reply (Child) share. tagJson holds the flags shown
     * as tags, each 0 or 1: "top" (pinned), "own" (written by the viewer), "author" (written by
     * the AI's creator) and "like" (liked by the viewer).
     */
    sealed interface ICommentEntity {
        val id: String?
        val tagJson: JsonElement?
        val content: String?
        val userInfo: UserInfo?
        val avatar: String?
        val userName: String?
        val level: Int?
        val likeCount: String?
        val replyCount: Int?
        val createTime: String?
        val moreMode: Int?
    }

    /** A first-level comment; children are its first replies, replyCount all of them. */
    data class Data(
        override var id: String? = "",
        @SerializedName("tag_json") override var tagJson: JsonElement? = null,
        override var content: String? = "",
        @SerializedName("user_info") override var userInfo: UserInfo? = null,
        override var level: Int? = 1,
        @SerializedName("like_count") override var likeCount: String? = "0",
        @SerializedName("reply_count") override var replyCount: Int? = 0,
        @SerializedName("create_time") override var createTime: String? = "",
        var children: List<Child>? = emptyList()
    ) : ICommentEntity {
        override val avatar: String? get() = userInfo?.avatar
        override val userName: String? get() = userInfo?.nickname
        val user: UserInfo? get() = userInfo
        val childCount: Int? get() = replyCount

        /** 1 when it has more replies than the ones sent with it. */
        override val moreMode: Int
            get() = if ((replyCount ?: 0) > (children?.size ?: 0)) 1 else 0
    }

    /**
     * A reply. aboveId is its first-level comment, replyId the comment it answers; replyUser is
     * set only when it answers another reply.
     */
    data class Child(
        override var id: String? = "",
        @SerializedName("tag_json") override var tagJson: JsonElement? = null,
        override var content: String? = "",
        @SerializedName("user_info") override var userInfo: UserInfo? = null,
        override var level: Int? = 2,
        @SerializedName("like_count") override var likeCount: String? = "0",
        @SerializedName("reply_count") override var replyCount: Int? = 0,
        @SerializedName("create_time") override var createTime: String? = "",
        @SerializedName("above_id") var aboveId: String? = "",
        @SerializedName("reply_id") var replyId: String? = "",
        @SerializedName("reply_user") var replyUser: UserInfo? = null
    ) : ICommentEntity {
        override val avatar: String? get() = userInfo?.avatar
        override val userName: String? get() = userInfo?.nickname
        override val moreMode: Int get() = 0
        val replyName: String? get() = replyUser?.nickname
        val replyUserId: String? get() = replyUser?.userId

        /** 1 when it answers the first-level comment, 2 when it answers another reply. */
        val replyLevel: Int get() = if (replyId.isNullOrEmpty() || replyId == aboveId) 1 else 2
    }
}
