/*
 * Shows text tabs in a RecyclerView and keeps track of which one is selected. Titles are appended
 * with add(). A tap arrives through the base adapter's item click at onItemClick, which either
 * reports a repeat on the current tab or asks the OnTabSelectedListener before moving the
 * selection with setSelectedPosition. Moving the selection rebinds only the old and new rows, and
 * bind() draws the selected row bold and white and every other row normal and grey. With fixed
 * true the tabs fill tabCount equal grid columns; otherwise they sit in one horizontal, scrolling
 * row.
 */
package adapter

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseRecyclerAdapter
import app.resource.R

/**
 *    desc   : 标签栏适配器：每个标签一个文字，选中的加粗变亮
 *
 * @param tabCount the number of columns when [fixed]
 * @param fixed true lays the tabs out in equal columns, false in a row that scrolls sideways
 */
class TabAdapter(context: Context, private val tabCount: Int, private val fixed: Boolean) :
    BaseRecyclerAdapter<TabAdapter.TabViewHolder>(context), BaseRecyclerAdapter.OnItemClickListener {

    private val titles = ArrayList<String>()
    /**
     * Index into titles of the highlighted tab; it starts at 0, so the first tab added is drawn
     * selected.
     */
    private var selectedPosition = 0
    private var listener: OnTabSelectedListener? = null

    init {
        // The adapter listens to its own item clicks, so a tap on any tab row ends in onItemClick.
        setOnItemClickListener(this)
    }

    fun add(title: String?) {
        // A null title is stored as an empty string, so bind() always has text to set.
        titles.add(title ?: "")
        notifyItemInserted(titles.size - 1)
    }

    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) return
        val previous = selectedPosition
        selectedPosition = position
        // Only the two affected rows rebind: moving from 0 to 2 notifies rows 0 and 2, and row 0
        // redraws plain while row 2 draws selected.
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    fun setOnTabListener(listener: OnTabSelectedListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder = TabViewHolder()

    /**
     * The base adapter calls this only when the RecyclerView has no layout manager yet;
     * coerceAtLeast(1) turns a tabCount of 0 or less into one column.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager =
        if (fixed) GridLayoutManager(context, tabCount.coerceAtLeast(1))
        else LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    /** A tap on the selected tab is a repeat; another tab is selected if the listener agrees. */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: android.view.View?, position: Int) {
        if (position == selectedPosition) {
            listener?.onTabSelectedRepeat(recyclerView, position)
            return
        }
        // With no listener, null != false is true, so the tab is selected; only a listener that
        // returns false keeps the old tab.
        if (listener?.onTabSelected(recyclerView, position) != false) setSelectedPosition(position)
    }

    inner class TabViewHolder : BaseViewHolder(R.layout.tab_item_design) {

        private val titleView: TextView? by lazy { findViewById(R.id.tvTabTitle) }

        init {
            // In fixed mode a row fills its grid cell; otherwise it is as wide as its text. The
            // height comes from the inflated layout, or WRAP_CONTENT when it had none.
            itemView.layoutParams = RecyclerView.LayoutParams(
                if (fixed) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                itemView.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        override fun bind(position: Int) {
            val selected = position == selectedPosition
            titleView?.text = titles[position]
            titleView?.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            titleView?.setTextColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.cr_9ca3af))
            // Setting isSelected lets state-list drawables in the item layout follow the selection
            // as well.
            itemView.isSelected = selected
        }
    }

    interface OnTabSelectedListener {

        /** Returns whether the tab becomes the selected one. */
        fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean

        /**
         * Empty by default, so implementers override it only when a repeat tap matters.
         */
        fun onTabSelectedRepeat(recyclerView: RecyclerView?, position: Int) {}
    }
}
