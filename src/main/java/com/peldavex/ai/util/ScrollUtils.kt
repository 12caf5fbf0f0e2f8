/*
 * Moves a RecyclerView to an item by posting the work to the view's queue, then makes the view
 * visible. scrollToPositionWithOffset jumps at once and, for the last item, smooth-scrolls 150 ms
 * later if the list is not yet at the bottom. ensureVisibleDelayed waits 200 ms and jumps only
 * when the item is outside the visible range. The isAt helpers report edges from canScroll checks.
 */
package com.peldavex.ai.util

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

object ScrollUtils {

    @JvmOverloads
    fun scrollToPositionWithOffset(
        view: RecyclerView?,
        manager: LinearLayoutManager?,
        position: Int,
        offset: Int = 0
    ) {
        if (view == null || position < 0 || manager == null) return

        // The try covers only the posting; exceptions thrown when the runnable later runs are not
        // caught here.
        try {
            view.post {
                scrollToPositionAndReveal(manager, position, offset, view)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun ensureVisibleDelayed(
        view: RecyclerView?,
        manager: LinearLayoutManager?,
        position: Int
    ) {
        if (view == null || position < 0 || manager == null) return

        try {
            view.postDelayed({
                ensureVisible(manager, position, view)
            }, 200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun scrollToPositionAndReveal(
        manager: LinearLayoutManager,
        position: Int,
        offset: Int,
        view: RecyclerView
    ) {
        manager.scrollToPositionWithOffset(position, offset)
        view.visibility = View.VISIBLE

        // The adapter must be attached when this runs, since it is read with !!.
        if (position == view.adapter!!.itemCount - 1) {
            view.postDelayed({
                smoothScrollToPositionIfNotAtBottom(view, position)
            }, 150)
        }
    }

    private fun smoothScrollToPositionIfNotAtBottom(
        view: RecyclerView,
        position: Int
    ) {
        if (!isAtBottom(view)) {
            view.smoothScrollToPosition(position)
        }
    }

    private fun ensureVisible(
        manager: LinearLayoutManager,
        position: Int,
        view: RecyclerView
    ) {
        val firstVisible = manager.findFirstVisibleItemPosition()
        val lastVisible = manager.findLastVisibleItemPosition()

        // Scrolls only when the position is outside the visible range: with items 5 to 12 visible,
        // 14 jumps to the top and 8 does nothing, which also leaves visibility unchanged.
        if (firstVisible > position || lastVisible < position) {
            manager.scrollToPositionWithOffset(position, 0)
            view.visibility = View.VISIBLE
        }
    }

   fun isAtBottom(recyclerView: RecyclerView): Boolean {
        return !recyclerView.canScrollVertically(1)
    }

    fun isAtTop(recyclerView: RecyclerView): Boolean {
        return !recyclerView.canScrollVertically(-1)
    }

    fun isAtEndHorizontal(recyclerView: RecyclerView): Boolean {
        return !recyclerView.canScrollHorizontally(1)
    }


    fun isAtStartHorizontal(recyclerView: RecyclerView): Boolean {
        return !recyclerView.canScrollHorizontally(-1)
    }
}
