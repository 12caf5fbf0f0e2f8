package com.peldavex.ai.comment.logic.impl

import android.view.View
import app.event.CommentEvent
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

/**
 * A comment was tapped (or the comment button pressed, [commentItem] null): the input opens as a
 * reply to that comment, or as a new first-level comment, and what is sent is added to the list
 * (a reply right after the comment it answers, a new comment on top). With [content] given
 * nothing is asked: that text is sent at once.
 */
class ItemClickAction(
    val commentItem: CommentItem?,
    val view: View?,
    val content: String? = null
) : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, vm ->
            val helper = AddCommentHelper(vm)
            val result = if (content == null) {
                helper.addComment(list, commentItem, view)
            } else {
                vm.showDialog()
                try {
                    helper.addComment(list, commentItem, view, content)
                } finally {
                    vm.hideDialog()
                }
            }
            if (result == null) {
                list
            } else {
                val rows = list.toMutableList()
                rows.add(result.insertIndex.coerceIn(0, rows.size), result.newItem)
                val count = vm.commentCountText?.toIntOrNull()
                if (count != null) {
                    vm.commentCountText = (count + 1).toString()
                }
                vm.setEmpty(false)
                rows
            }
        }
}
