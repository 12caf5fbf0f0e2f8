/*
 * Shows dictionary options in a two-column grid and tracks which ones the user has picked. Clicks
 * arrive through onItemClick, which the adapter registers on itself; it updates selectedItems,
 * keyed by adapter position, and bind reads that map to draw a gradient border and a check icon on
 * picked rows. maxSelectCount and selectMode decide whether a tap replaces, adds or removes a
 * pick, and the listener hears of every click.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.BaseListAdapter
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.http.api.SystemDictApi
import com.hjq.shape.view.ShapeTextView
import com.hjq.toast.Toaster

class MultiSelectAdapter(
    context: Context,
    private val listener: OnItemSelectListener? = null
): BaseListAdapter<SystemDictApi.Data>(context),BaseRecyclerAdapter.OnItemClickListener{

    // 以位置为键保存已选中的数据
    private val selectedItems = HashMap<Int, Any>()
    /**
     * Unlimited until setMaxSelect or reset changes it.
     */
    private var maxSelectCount = Int.MAX_VALUE
    private var selectMode: Int = 1

    init {
        setOnItemClickListener(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return SelectOptionViewHolder()
    }

    inner class SelectOptionViewHolder: BaseViewHolder(R.layout.sel_questions_item) {

        private val textView: ShapeTextView? by lazy { itemView.findViewById<ShapeTextView>(R.id.tv_content) }
        private val checkedIcon: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.iv_checked) }

        override fun bind(position: Int) {

            val item = getItem(position) ?: return
            textView?.text = item.name
            if (selectedItems.containsKey(position)) {
                textView?.shapeDrawableBuilder?.setStrokeGradientColors(
                    ColorUtils.getColor(context, R.color.cr_1a73e8),
                    ColorUtils.getColor(context, R.color.cr_673ab7))
                    ?.setSolidColor(ColorUtils.getColor(context,R.color.cr_1f2937))
                    ?.intoBackground()
            } else {
                textView?.shapeDrawableBuilder?.setStrokeGradientColors(
                    ColorUtils.getColor(context, R.color.transparent),
                    ColorUtils.getColor(context, R.color.transparent))
                    ?.setSolidColor(ColorUtils.getColor(context,R.color.cr_1f2937))
                    ?.intoBackground()
            }
            checkedIcon?.visibility = if (selectedItems.containsKey(position)) View.VISIBLE else View.GONE
        }

    }

    fun selectPositions(vararg pos:Int){
        for (index in pos){
            // Positions are stored without checking maxSelectCount, and the whole list is redrawn
            // afterwards.
            selectedItems[index] = getItem(index) as SystemDictApi.Data
        }
        notifyDataSetChanged()
    }

    fun setMaxSelect(count: Int) {
        maxSelectCount = count
    }

    fun setMode(mode: Int) {
        selectMode = mode
    }

    /**
     * Returns the live map, so callers see later changes and can change it too.
     */
    fun getSelectedMap(): HashMap<Int, Any> = selectedItems

    /**
     * Single-select means at most one pick in mode 1; only then does tapping a picked row leave it
     * picked.
     */
    fun isSingleSelect() = maxSelectCount == 1 && selectMode == 1

    fun getMode(): Int = selectMode

    fun reset() {
        // Only the limits are reset; picks already in selectedItems stay.
        setMaxSelect(1)
        setMode(1)
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager = GridLayoutManager(context, 2)

    override fun onItemClick(recyclerView: RecyclerView?, masterView: View?, pos: Int) {
        if (selectedItems.containsKey(pos)){
            if (!isSingleSelect()){
                selectedItems.remove(pos)
                notifyItemChanged(pos)
            }
        }else{
            // With a limit of one, the old pick is cleared first so the size check below passes
            // and the tap moves the pick, like a radio button.
            if (maxSelectCount == 1){
                selectedItems.clear()
                notifyDataSetChanged()
            }
            if (selectedItems.size < maxSelectCount){
                selectedItems[pos] = getItem(pos) as SystemDictApi.Data
                notifyItemChanged(pos)
            }else{
                // At the limit the tap is refused, and the hint is formatted with maxSelectCount,
                // for example 3.
                Toaster.show(String.format(getString(R.string.select_max_hint)!!,maxSelectCount))
            }
        }
        // Called even when the tap changed nothing, such as a refused pick.
        listener?.onItemSelected(pos)
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

}
