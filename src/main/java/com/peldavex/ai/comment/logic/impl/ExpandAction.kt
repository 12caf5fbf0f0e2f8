package com.peldavex.ai.comment.logic.impl

import app.event.CommentEvent
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

/**
 * "Expand" was tapped under a comment's replies: its folding row shows as loading. The
 * [LoadMoreAction] sent right after it loads the replies.
 */
class ExpandAction(val item: CommentItem.FoldingItem) : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, _ ->
            list.map {
                if (it is CommentItem.FoldingItem && it.id == item.id) {
                    it.copy(loadState = CommentItem.FoldingItem.LoadState.LOADING)
                } else {
                    it
                }
            }
        }
}
