/*
 * Gives each item of a staggered-grid RecyclerView fixed left, right and bottom offsets, and adds
 * a top offset only for leading items; it draws nothing.
 */
package app.settings

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class StaggeredGridSpacingDecoration(
    private val spacing: Int, //上、下、左间距
    private val rightSpacing: Int //右间距
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        rect: Rect,
        view: View,
        recyclerView: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = recyclerView.getChildAdapterPosition(view)
        val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
        // 左上右下的Rect值
        if (position < layoutManager.spanCount) { //靠前的item额外设置顶部间距
            rect.top = spacing
        }
        rect.right = rightSpacing
        rect.bottom = spacing
        rect.left = spacing
    }

    override fun onDraw(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {

    }

    override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {

    }
}
