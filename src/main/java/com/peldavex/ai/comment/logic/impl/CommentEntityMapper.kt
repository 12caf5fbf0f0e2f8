/*
 * Turns a comment entity from the HTTP layer into the matching UI list item: top-level Data
 * becomes a Level1Item and Child becomes a SecondaryItem. Because it implements a function type,
 * an instance can be passed straight to let, as AddCommentHelper does.
 */
package com.peldavex.ai.comment.logic.impl

import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.http.api.CommentFirstApi

/**
 * Since the class is a plain function object with no state, one instance can be shared across
 * calls.
 */
class CommentEntityMapper : (CommentFirstApi.ICommentEntity) -> CommentItem {

    /**
     * Fields map one to one by name; Level1Item also takes user and childCount, and SecondaryItem
     * takes aboveId, replyId and the reply fields that name the comment it answers.
     */
    override fun invoke(entity: CommentFirstApi.ICommentEntity): CommentItem {
        // The runtime type of the entity picks the item kind, and any other implementation of
        // ICommentEntity throws IllegalArgumentException with the entity in its message.
        return when (entity) {
            is CommentFirstApi.Data -> CommentItem.Level1Item(
                id = entity.id,
                tagJson = entity.tagJson,
                content = entity.content,
                avatar = entity.avatar,
                userInfo = entity.userInfo,
                userName = entity.userName,
                level = entity.level,
                likeCount = entity.likeCount,
                replyCount = entity.replyCount,
                createTime = entity.createTime,
                user = entity.user,
                childCount = entity.childCount,
                moreMode = entity.moreMode
            )

            is CommentFirstApi.Child -> CommentItem.SecondaryItem(
                id = entity.id,
                tagJson = entity.tagJson,
                content = entity.content,
                avatar = entity.avatar,
                userInfo = entity.userInfo,
                userName = entity.userName,
                level = entity.level,
                likeCount = entity.likeCount,
                replyCount = entity.replyCount,
                createTime = entity.createTime,
                aboveId = entity.aboveId,
                replyId = entity.replyId,
                moreMode = entity.moreMode,
                replyName = entity.replyName,
                replyUserId = entity.replyUserId,
                replyUser = entity.replyUser,
                replyLevel = entity.replyLevel
            )

            else -> throw IllegalArgumentException("not implemented entity: $entity")
        }
    }
}
