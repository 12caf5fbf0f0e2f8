/*
 * Shows SystemDictApi.Data entries as a two-column grid of selectable chips and tracks which ones
 * are chosen. The adapter registers itself as its own item click listener, so taps reach
 * onItemClick, which updates selectedItems under the limits of maxCount and selectMode, asks for a
 * redraw, then notifies the optional SelectListener. ReasonViewHolder reads the same map on each
 * bind to draw the chip border and check mark.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BaseListAdapter
import app.base.BaseRecyclerAdapter
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.http.api.SystemDictApi
import com.hjq.shape.view.ShapeTextView
import com.hjq.toast.Toaster

class SelectDictAdapter(
    context: Context,
    private val listener: SelectListener? = null
) : BaseListAdapter<SystemDictApi.Data>(context), BaseRecyclerAdapter.OnItemClickListener {

    var selectMode = 1
    var maxCount = Int.MAX_VALUE
    /**
     * Keys are adapter positions, so a selection stays tied to a row index rather than to the item
     * itself.
     */
    private val selectedItems = HashMap<Int, Any>()

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ReasonViewHolder()
    }

    init {
        setOnItemClickListener(this)
    }

    /**
     * Hands out the live map itself, so changes made by the caller also change which rows show as
     * selected.
     */
    fun getSelectedItems(): HashMap<Int, Any> {
        return selectedItems
    }

    /**
     * Adds the given positions without consulting maxCount and redraws every row.
     */
    fun selectItems(vararg positions: Int) {
        positions.forEach { position ->
            selectedItems[position] = getItem(position) as SystemDictApi.Data
        }
        notifyDataSetChanged()
    }

    fun isSingleSelect(): Boolean {
        return maxCount == 1 && selectMode == 1
    }

    /**
     * With maxCount 3 and three rows chosen, a fourth tap shows select_max_hint formatted with 3.
     * With maxCount 1 a new tap clears the old choice first, so the selection moves; the listener
     * hears of every tap, whether or not the selection changed.
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (selectedItems.containsKey(position)) {
            // In single-select mode the chosen item cannot be deselected
            if (!isSingleSelect()) {
                selectedItems.remove(position)
                notifyItemChanged(position)
            }
        } else {
            if (maxCount == 1) {
                selectedItems.clear()
                notifyDataSetChanged()
            }
            if (selectedItems.size < maxCount) {
                selectedItems[position] = getItem(position) as SystemDictApi.Data
                notifyItemChanged(position)
            } else {
                Toaster.show(
                    String.format(
                        getString(R.string.select_max_hint)!!,
                        maxCount
                    )
                )
            }
        }
        listener?.onItemSelected(position)
    }

    /**
     * Restores single-select limits only; positions already in selectedItems stay selected.
     */
    fun resetSelection() {
        maxCount = 1
        selectMode = 1
    }

    inner class ReasonViewHolder : BaseViewHolder(R.layout.sel_reason_item) {

        private val contentView: ShapeTextView? by lazy { findViewById(R.id.tv_content) }
        private val checkedView: ImageView? by lazy { findViewById(R.id.iv_checked) }

        override fun bind(position: Int) {
            val item = getItem(position) ?: return
            contentView?.text = item.name
            // Selected chips get the gradient border and unselected ones a transparent border,
            // over the same fill in both.
            if (selectedItems.containsKey(position)) {
                contentView?.shapeDrawableBuilder?.setStrokeGradientColors(
                    ColorUtils.getColor(context, R.color.cr_1a73e8), ColorUtils.getColor(context, R.color.cr_673ab7)
                )?.setSolidColor(ColorUtils.getColor(context, R.color.cr_1f2937))?.intoBackground()
            } else {
                contentView?.shapeDrawableBuilder?.setStrokeGradientColors(
                    ColorUtils.getColor(context, R.color.transparent), ColorUtils.getColor(context, R.color.transparent)
                )?.setSolidColor(ColorUtils.getColor(context, R.color.cr_1f2937))?.intoBackground()
            }
            checkedView?.visibility = if (selectedItems.containsKey(position)) View.VISIBLE else View.GONE
        }
    }

    interface SelectListener {
        fun onItemSelected(position: Int)
    }
}
