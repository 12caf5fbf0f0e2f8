/*
 * Shows style dictionary entries in a grid of two rows that scrolls sideways, each cell with a
 * name and a rounded image. A tap updates the inherited selection first and then reports the
 * tapped position to the optional listener. When binding, selected cells are marked with a
 * gradient stroke. The constructor sets no items.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.SelectableAdapter
import app.base.BaseRecyclerAdapter
import app.resource.R as BaseR
import app.glide.ImageLoader
import com.peldavex.ai.http.api.SystemDictApi
import com.hjq.shape.layout.ShapeFrameLayout

class StyleSelectAdapter(context: Context, private val listener: OnStyleSelectedListener? = null)
                                        : SelectableAdapter<SystemDictApi.Data>(context)
                                            , BaseRecyclerAdapter.OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        // Because the orientation is HORIZONTAL, the span count of 2 gives two rows that scroll
        // sideways, not two columns.
        return GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return StyleHolder()
    }

    override fun onItemClick(
        recyclerView: RecyclerView?,
        view: View?,
        position: Int
    ) {
        // The listener is called after the selection update and receives only the position.
        selection.select(position, getItem(position), size2())
        listener?.onSelected(position)
    }

    inner class StyleHolder: BaseViewHolder(R.layout.sel_style_item) {
        val container: ShapeFrameLayout? by lazy { findViewById(R.id.sflParent) }
        private val imageView: ImageView? by lazy { findViewById(R.id.ivImage) }
        private val nameView: TextView? by lazy { findViewById(R.id.tvName) }
        override fun bind(position: Int) {
            val bean = getItem(position) ?: return
            nameView?.text = bean.getName()
            // The corner radius comes from dp_12 through getDimensionPixelSize, which gives whole
            // pixels.
            ImageLoader.loadRoundedWithRetry(context, imageView,
                bean.getImageUrl(), context.resources.getDimensionPixelSize(BaseR.dimen.dp_12))
            // The else branch sets the stroke back to transparent, so a recycled cell that was
            // selected before does not keep its highlight.
            if(isSelected(position)) {
                container?.shapeDrawableBuilder?.apply {
                    setStrokeGradientColors(ContextCompat.getColor(context, R.color.cr_1a73e8),
                        ContextCompat.getColor(context, R.color.cr_673ab7))
                }?.intoBackground()
            } else {
                container?.shapeDrawableBuilder?.apply {
                    setStrokeGradientColors(ContextCompat.getColor(context, R.color.transparent),
                        ContextCompat.getColor(context, R.color.transparent))
                }?.intoBackground()
            }
        }
    }

    /**
     * Callback for cell taps, which receives the index of the tapped cell.
     */
    interface OnStyleSelectedListener {
        fun onSelected(position: Int)
    }
}
