/*
 * Holds navigation items in a list and lays them out one column each, so adding an item widens the
 * grid. A click goes to onItemClick, which asks the listener and only then moves the selection.
 * selectItem can also be called directly; it rebinds only the old and new rows, so bind can mark
 * each row's itemView as selected or not.
 */
package navigation

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseRecyclerAdapter
import app.resource.R

/**
 *    desc   : 底部导航栏适配器：每项一个图标（selector 图），选中项处于 selected 状态
 */
class NavigationAdapter(context: Context) :
    BaseRecyclerAdapter<NavigationAdapter.ViewHolder>(context), BaseRecyclerAdapter.OnItemClickListener {

    private val items = ArrayList<Item>()
    /**
     * Starts at 0, so the first item shows as selected before any click.
     */
    private var selectedPosition = 0
    private var listener: OnNavigationItemSelectedListener? = null

    init {
        setOnItemClickListener(this)
    }

    fun addItem(item: Item) {
        items.add(item)
        (recyclerView?.layoutManager as? GridLayoutManager)?.spanCount = items.size
        notifyItemInserted(items.size - 1)
    }

    fun selectItem(position: Int) {
        if (position == selectedPosition) return
        val previous = selectedPosition
        selectedPosition = position
        // Only the two affected rows are rebound.
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    fun setOnNavigationItemSelectedListener(listener: OnNavigationItemSelectedListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder()

    /** One column per item. */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        GridLayoutManager(context, items.size.coerceAtLeast(1))

    /** The item is selected only when the listener returns true. */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // A click on the current item does not reach the listener.
        if (position == selectedPosition) return
        if (listener?.onNavigationItemSelected(position) == true) selectItem(position)
    }

    inner class ViewHolder : BaseViewHolder(R.layout.home_navigation_item) {

        private val iconView: ImageView? by lazy { findViewById(R.id.iv_home_navigation_icon) }

        override fun bind(position: Int) {
            iconView?.setImageDrawable(items[position].drawable)
            // The selected flag makes the selector drawable show its selected image.
            itemView.isSelected = position == selectedPosition
        }
    }

    class Item(val drawable: Drawable?)

    interface OnNavigationItemSelectedListener {
        fun onNavigationItemSelected(position: Int): Boolean
    }
}
