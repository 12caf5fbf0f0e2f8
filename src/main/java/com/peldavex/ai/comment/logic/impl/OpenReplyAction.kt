package com.peldavex.ai.comment.logic.impl

import app.event.CommentEvent
import com.peldavex.ai.comment.data.CommentApi
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

/**
 * The heart of a comment or a reply was tapped: the viewer likes it, or takes the like back when
 * it is liked already. On success the row shows the new state and the count the server answers;
 * on failure (the data layer has said why) nothing changes.
 */
class OpenReplyAction(val item: CommentItem) : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, vm ->
            val current = list.firstOrNull { it.id == item.id } ?: item
            val liked = when (current) {
                is CommentItem.Level1Item -> current.likeStatus == "1"
                is CommentItem.CommentReplyItem -> current.likeStatus == "1"
                else -> null
            }
            if (liked == null) {
                list
            } else {
                val (count, ok) = if (liked) {
                    CommentApi.unLikeComment(current.id, vm)
                } else {
                    CommentApi.likeComment(current.id, vm)
                }
                val status = if (liked) "0" else "1"
                if (!ok) {
                    list
                } else {
                    list.map {
                        when {
                            it.id != current.id -> it
                            it is CommentItem.Level1Item -> it.copy(likeStatus = status, likeCount = count)
                            it is CommentItem.SecondaryItem -> it.copy(likeStatus = status, likeCount = count)
                            else -> it
                        }
                    }
                }
            }
        }
}
