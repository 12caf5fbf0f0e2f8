/*
 * Shows dictionary entries in a three-column grid where taps select entries. The adapter registers
 * itself as its own click listener. onItemClick updates the selectedItems map, which is keyed by
 * adapter position, and requests redraws. bind then paints a gradient for selected positions and a
 * flat grey for the rest. maxSelect caps how many entries can be chosen. Together with selectMode,
 * it decides whether an entry that is already selected can be tapped off. The optional listener
 * hears about every tap and about each position passed to selectPositions.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BaseListAdapter
import app.base.BaseRecyclerAdapter
import app.resource.R
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.http.api.SystemDictApi
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.view.ShapeTextView
import com.hjq.toast.Toaster

/**
 * A null listener simply means no selection callbacks are made.
 */
class SelectableDictAdapter(
    context: Context,
    private val listener: OnItemSelectListener? = null
) : BaseListAdapter<SystemDictApi.Data>(context), BaseRecyclerAdapter.OnItemClickListener {

    // 选中管理相关字段
    private var maxSelect: Int = Int.MAX_VALUE
    /**
     * selectMode only matters inside isSingleSelect. With the default maxSelect of Int.MAX_VALUE,
     * the adapter starts in multi-select mode.
     */
    private var selectMode: Int = 1

    /**
     * Keys are positions, not items. If the list changes, a key refers to whatever entry now sits
     * at that position.
     */
    val selectedItems = HashMap<Int, Any>()

    init {
        // Without this registration, taps would never reach onItemClick and nothing could be
        // selected.
        setOnItemClickListener(this)
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return CategoryViewHolder()
    }

    // 是否为单选模式
    val isSingleSelect: Boolean
        get() = maxSelect == 1 && selectMode == 1

    /**
     * Existing selections are not trimmed. Lowering the limit below the current count only blocks
     * new picks until some are removed.
     */
    fun setMaxSelect(max: Int) {
        this.maxSelect = max
    }

    fun setSelectMode(mode: Int) {
        this.selectMode = mode
    }

    fun getSelectMode(): Int = selectMode

    /**
     * This skips the limit and the single-select checks, calls the listener once per position and
     * then refreshes once. Each position must hold an item, or the non-null cast fails.
     */
    fun selectPositions(vararg positions: Int) {
        positions.forEach { position->
            selectedItems[position] =  getItem(position) as SystemDictApi.Data
            listener?.onItemSelected(position)
        }
        notifyDataSetChanged()
    }

    // 重置为单选模式
    fun resetSelection() {
        // Only the modes change. Current selections stay in place and no redraw is requested.
        setMaxSelect(1)
        setSelectMode(1)
    }

    // 点击事件处理
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // In single-select mode, tapping the chosen entry again changes nothing, so one entry
        // always stays selected.
        if (selectedItems.containsKey(position)) {
            if (!isSingleSelect) {
                // 多选模式下可以取消选择
                selectedItems.remove(position)
                notifyItemChanged(position)
            }
        } else {
            // 如果是单选模式，先清除所有项目的选择状态
            if (maxSelect == 1) {
                // This clearing depends on maxSelect alone. With maxSelect 1 and selectMode 2, a
                // tap replaces the previous pick, and a retap removes it.
                selectedItems.clear()
                notifyDataSetChanged() // 通知所有项目更新状态
            }

            // After the clear above, a limit of 1 always lets the tap through. For example, with
            // maxSelect 3 and three entries already chosen, the fourth tap shows the hint
            // formatted with 3.
            if (selectedItems.size < maxSelect) {
                selectedItems[position] = getItem(position) as SystemDictApi.Data
                notifyItemChanged(position) // 通知当前项目更新状态
            } else {
                // 如果已经达到最大选择数量且不是单选模式，显示提示
                val msg = getString(R.string.select_max_hint)!!
                Toaster.show(String.format(msg, maxSelect))
            }
        }
        // The callback fires even when the tap changed nothing, such as a retap in single-select
        // mode or a tap that hit the limit.
        listener?.onItemSelected(position)
    }

    /**
     * Only the position is passed, so a receiver reads selectedItems to learn the resulting state.
     */
    interface OnItemSelectListener {
        /**
         * 当选择状态发生变化时触发
         */
        fun onItemSelected(position: Int)
    }

    inner class CategoryViewHolder : BaseViewHolder(R.layout.sel_role_category_item) {

        private val contentView: ShapeTextView? by lazy {
            findViewById(R.id.tvContent)
        }


        override fun bind(position: Int) {
            val data = getItem(position)
            data?.let {
                contentView?.text = it.name

                // Selected entries get a start-to-end gradient from cr_1a73e8 to cr_673ab7. The
                // others pass cr_374151 twice, which gives a flat fill through the same gradient
                // call.
                if (selectedItems.containsKey(position)) {
                    contentView?.shapeDrawableBuilder
                        ?.setSolidGradientColors(
                            ColorUtils.getColor(context, R.color.cr_1a73e8),
                            ColorUtils.getColor(context, R.color.cr_673ab7)
                        )
                        ?.setSolidGradientOrientation(ShapeGradientOrientation.START_TO_END)
                        ?.intoBackground()
                } else {
                    contentView?.shapeDrawableBuilder
                        ?.setSolidGradientColors(
                            ColorUtils.getColor(context, R.color.cr_374151),
                            ColorUtils.getColor(context, R.color.cr_374151)
                        )
                        ?.intoBackground()
                }
            }
        }
    }
}
