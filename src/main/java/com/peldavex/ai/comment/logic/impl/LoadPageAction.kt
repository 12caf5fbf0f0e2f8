package com.peldavex.ai.comment.logic.impl

import app.event.CommentEvent
import com.peldavex.ai.comment.data.CommentApi
import com.peldavex.ai.comment.ui.CommentItem
import com.peldavex.ai.comment.viewmodel.CommentViewModel

/**
 * Loads a page of first-level comments: [page], or without it the page after the last one
 * loaded. Page 1 replaces the list; later pages are appended (comments already shown are
 * skipped). Each comment is followed by the replies sent with it and, when it has more, a
 * folding row. While more pages exist the list ends with an idle loading row, which asks for
 * the next page once it shows. A failed page leaves the loading row failed and reports the page
 * through the view model (the screen offers a retry).
 */
class LoadPageAction(private val page: Int? = null) : CommentEvent {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem> =
        { list, vm ->
            val loading = list.lastOrNull { it is CommentItem.LoadingItem } as? CommentItem.LoadingItem
            val target = page ?: ((loading?.page ?: 0) + 1)
            val entities = CommentApi.getComments(target, PAGE_SIZE, vm).getOrDefault(emptyList())

            if (vm.isLoadFailed) {
                vm.setError(vm.failedPage)
                val failed = CommentItem.LoadingItem(target - 1, CommentItem.LoadingItem.LoadState.FAILED)
                if (loading == null) list + failed else list.map { if (it is CommentItem.LoadingItem) failed else it }
            } else {
                val kept = if (target == 1) emptyList() else list.filterNot { it is CommentItem.LoadingItem }
                val shownIds = kept.map { it.id }.toSet()
                val rows = kept + toRows(entities.map(CommentEntityMapper()), vm).filter { it.id !in shownIds }
                val newList = if (vm.isLastPage) {
                    rows
                } else {
                    rows + CommentItem.LoadingItem(target, CommentItem.LoadingItem.LoadState.IDLE)
                }
                vm.setEmpty(newList.isEmpty())
                newList
            }
        }

    /** Adds a folding row after the replies of each comment that has more than those. */
    private fun toRows(items: List<CommentItem>, vm: CommentViewModel): List<CommentItem> {
        val rows = mutableListOf<CommentItem>()
        var parent: CommentItem.Level1Item? = null
        var shown = 0
        fun closeThread() {
            val p = parent ?: return
            val total = p.childCount ?: 0
            if (p.moreMode == 1 && total > shown) {
                val folding = CommentItem.FoldingItem(parentId = p.id, foldCount = total - shown)
                rows.add(folding.copy(text = vm.expandText(folding)))
            }
        }
        for (item in items) {
            if (item is CommentItem.Level1Item) {
                closeThread()
                parent = item
                shown = 0
            } else if (item is CommentItem.CommentReplyItem && item.parentId == parent?.id) {
                shown++
            }
            rows.add(item)
        }
        closeThread()
        return rows
    }

    companion object {
        /** First-level comments per page. */
        const val PAGE_SIZE = 10
    }
}
