package com.peldavex.ai.comment.logic.impl

import app.event.CommentEvent
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

/**
 * "Fold" was tapped: the replies loaded by expanding are hidden again and the folding row is as
 * before the first expand. Afterwards [item] is the folding row as shown (the fragment scrolls
 * to it).
 */
class FoldAction(folding: CommentItem.FoldingItem) : CommentEvent {
    var item: CommentItem.FoldingItem = folding
        private set

    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, vm ->
            val folding = list.firstOrNull { it is CommentItem.FoldingItem && it.id == item.id }
                    as? CommentItem.FoldingItem
            if (folding == null) {
                list
            } else {
                val hidden = folding.expandedIds.toSet()
                val rows = list.filterNot { it is CommentItem.CommentReplyItem && it.id in hidden }
                val removed = list.size - rows.size
                val folded = folding.copy(
                    page = 1,
                    foldCount = folding.foldCount + removed,
                    loadState = CommentItem.FoldingItem.LoadState.IDLE,
                    expandedIds = emptyList()
                ).let { it.copy(text = vm.expandText(it)) }
                item = folded
                rows.map { if (it.id == folded.id) folded else it }
            }
        }
}
