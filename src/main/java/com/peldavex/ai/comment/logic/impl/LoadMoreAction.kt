package com.peldavex.ai.comment.logic.impl

import app.event.CommentEvent
import com.peldavex.ai.comment.data.CommentApi
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel
import com.peldavex.ai.http.api.CommentFirstApi

/**
 * Loads the next page of replies of the comment above a folding row and puts them before that
 * row. Replies the list already shows are skipped. A failed or empty answer leaves the row
 * ready to be tapped again.
 */
class LoadMoreAction(val item: CommentItem.FoldingItem) : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, vm ->
            val folding = list.firstOrNull { it is CommentItem.FoldingItem && it.id == item.id }
                    as? CommentItem.FoldingItem ?: item
            val (entities, total) = CommentApi.getLevel2Comments(
                folding.parentId, null, folding.page, PAGE_SIZE, vm
            ).getOrDefault(emptyList<CommentFirstApi.ICommentEntity>() to 0)

            val mapper = CommentEntityMapper()
            val shownIds = list.map { it.id }.toSet()
            val replies = entities.map(mapper).filter { it.id !in shownIds }

            if (entities.isEmpty() && total == 0) {
                // Failed (the data layer has said why) or nothing there: tap again to retry.
                list.map {
                    if (it.id == folding.id) folding.copy(loadState = CommentItem.FoldingItem.LoadState.IDLE) else it
                }
            } else if (list.none { it.id == folding.id }) {
                // The row is gone (its comment was deleted meanwhile): nothing to add to.
                list
            } else {
                val rows = list.toMutableList()
                var index = rows.indexOfFirst { it.id == folding.id }
                rows.addAll(index, replies)
                index += replies.size
                val shown = rows.count {
                    it is CommentItem.CommentReplyItem && it.parentId == folding.parentId
                }
                val loadedAll = entities.size < PAGE_SIZE || shown >= total
                val expanded = folding.copy(
                    page = folding.page + 1,
                    foldCount = (total - shown).coerceAtLeast(0),
                    loadState = if (loadedAll) {
                        CommentItem.FoldingItem.LoadState.LOADED_ALL
                    } else {
                        CommentItem.FoldingItem.LoadState.IDLE
                    },
                    expandedIds = folding.expandedIds + replies.map { it.id }
                )
                rows[index] = expanded.copy(text = vm.expandText(expanded))
                rows
            }
        }

    companion object {
        /** Replies per "expand". */
        const val PAGE_SIZE = 3
    }
}
