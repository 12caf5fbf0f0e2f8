/*
 * Marks every loading item in the comment list as loading and passes all other items through
 * unchanged; the view model argument is ignored.
 */
package com.peldavex.ai.comment.logic.impl

import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import app.event.CommentEvent

class StartLoadLv1Reducer : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, _ ->
            //把加载项置为加载中
            list.map { item ->
                when (item) {
                    is CommentItem.LoadingItem -> {
                        // copy keeps the item's other fields, so only its state changes.
                        item.copy(state = CommentItem.LoadingItem.LoadState.LOADING)
                    }

                    else -> {
                        item
                    }
                }
            }
        }
}
