package com.peldavex.ai.comment.ui

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.peldavex.ai.http.api.CommentFirstApi

/**
 * A row of the comment list: a first-level comment, a reply, the expand/fold row under a
 * comment's replies, or the row that loads the next page. Rows are immutable; a change is a
 * copy. Ids are unique across all kinds (the list adapter matches rows by id).
 */
sealed class CommentItem {
    abstract val id: String?

    /** The writer, for the rows that are comments. */
    open val userInfo: CommentFirstApi.UserInfo? get() = null

    /** A first-level comment. */
    data class Level1Item(
        override val id: String?,
        val tagJson: JsonElement?,
        val content: String?,
        val avatar: String?,
        override val userInfo: CommentFirstApi.UserInfo?,
        val userName: String?,
        val level: Int?,
        val likeCount: String?,
        val replyCount: Int?,
        val createTime: String?,
        val user: CommentFirstApi.UserInfo?,
        val childCount: Int?,
        /** 1 when it has more replies than the list shows. */
        val moreMode: Int?,
        /** "1" while pinned. */
        val topFlag: String = tagFlag(tagJson, TAG_TOP),
        /** "1" while the viewer likes it. */
        val likeStatus: String = tagFlag(tagJson, TAG_LIKE)
    ) : CommentItem() {
        /** 1 when the viewer wrote it. */
        val ownFlag: Int get() = tagValue(tagJson, TAG_OWN)

        /** 1 when the AI character's creator wrote it. */
        val authorFlag: Int get() = tagValue(tagJson, TAG_AUTHOR)

        val time: String? get() = createTime
    }

    /** What the list and its menus read from a reply. */
    sealed class CommentReplyItem : CommentItem() {
        abstract val content: String?
        abstract val likeCount: String?
        abstract val likeStatus: String
        abstract val topFlag: String
        abstract val replyUser: CommentFirstApi.UserInfo?

        /** The first-level comment it stands under. */
        abstract val parentId: String?
        abstract val ownTag: Int
        abstract val authorTag: Int
        abstract val time: String?
    }

    /** A reply, shown under its first-level comment. */
    data class SecondaryItem(
        override val id: String?,
        val tagJson: JsonElement?,
        override val content: String?,
        val avatar: String?,
        override val userInfo: CommentFirstApi.UserInfo?,
        val userName: String?,
        val level: Int?,
        override val likeCount: String?,
        val replyCount: Int?,
        val createTime: String?,
        /** The first-level comment. */
        val aboveId: String?,
        /** The comment it answers. */
        val replyId: String?,
        val moreMode: Int?,
        val replyName: String?,
        val replyUserId: String?,
        /** Set when it answers another reply. */
        override val replyUser: CommentFirstApi.UserInfo?,
        val replyLevel: Int?,
        override val topFlag: String = tagFlag(tagJson, TAG_TOP),
        override val likeStatus: String = tagFlag(tagJson, TAG_LIKE)
    ) : CommentReplyItem() {
        override val parentId: String? get() = aboveId
        val rootCommentId: String? get() = aboveId
        override val ownTag: Int get() = tagValue(tagJson, TAG_OWN)
        override val authorTag: Int get() = tagValue(tagJson, TAG_AUTHOR)
        override val time: String? get() = createTime
    }

    /**
     * The row under a first-level comment's replies: "expand" loads the next page of replies
     * (page is the next one to ask for, 1 while none were loaded), "fold" hides the loaded ones
     * again. foldCount replies are still hidden; expandedIds are the ones loaded by expanding.
     * text is the label of "expand" (CommentViewModel.expandText).
     */
    data class FoldingItem(
        val parentId: String?,
        val foldCount: Int,
        val page: Int = 1,
        val loadState: LoadState = LoadState.IDLE,
        val expandedIds: List<String?> = emptyList(),
        val text: String = ""
    ) : CommentItem() {
        override val id: String get() = "folding_$parentId"

        val expandedCount: Int get() = expandedIds.size

        enum class LoadState {
            /** More replies can be loaded. */
            IDLE,
            LOADING,
            /** Every reply is shown. */
            LOADED_ALL
        }
    }

    /**
     * The last row while more first-level comments can be loaded; page is the last page loaded
     * (0 before the first). Shown IDLE, it asks for the next page.
     */
    data class LoadingItem(
        val page: Int,
        val state: LoadState
    ) : CommentItem() {
        override val id: String get() = "loading"

        enum class LoadState {
            IDLE,
            LOADING,
            /** The page failed; the screen offers a retry. */
            FAILED
        }
    }

    companion object {
        private const val TAG_TOP = "top"
        private const val TAG_OWN = "own"
        private const val TAG_AUTHOR = "author"
        private const val TAG_LIKE = "like"

        /** A tag of tagJson (an object, or a string holding one) as a number; 0 when absent. */
        private fun tagValue(tagJson: JsonElement?, key: String): Int {
            val tags: JsonObject = try {
                when {
                    tagJson == null || tagJson.isJsonNull -> return 0
                    tagJson.isJsonObject -> tagJson.asJsonObject
                    tagJson.isJsonPrimitive -> JsonParser.parseString(tagJson.asString).asJsonObject
                    else -> return 0
                }
            } catch (e: Exception) {
                return 0
            }
            val value = tags.get(key) ?: return 0
            return try {
                when {
                    value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> if (value.asBoolean) 1 else 0
                    value.isJsonPrimitive -> value.asString.trim().toIntOrNull() ?: 0
                    else -> 0
                }
            } catch (e: Exception) {
                0
            }
        }

        private fun tagFlag(tagJson: JsonElement?, key: String): String =
            if (tagValue(tagJson, key) == 1) "1" else "0"
    }
}
