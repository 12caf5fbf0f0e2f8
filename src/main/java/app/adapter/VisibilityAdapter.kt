/*
 * Offers two visibility choices, open and invisible, as a single-selection list with the first
 * choice preselected. A tapped row becomes the selection, and each row's checkbox shows whether
 * its position is selected.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.SelectableAdapter
import app.base.BaseRecyclerAdapter

class VisibilityAdapter(context: Context) :
    SelectableAdapter<VisibilityItem>(context),
    BaseRecyclerAdapter.OnItemClickListener {

    init {
        setOnItemClickListener(this)

        // Open is built with type 0 and invisible with type 1, which matches their positions in
        // the list.
        val data: MutableList<VisibilityItem> = ArrayList()
        data.add(
            VisibilityItem(
                this.context.getString(R.string.adapter_open),
                this.context.getString(R.string.adapter_open_content),
                0
            )
        )

        data.add(
            VisibilityItem(
                this.context.getString(R.string.ai_invisibility),
                this.context.getString(R.string.adapter_invisibility_content),
                1
            )
        )
        setItems(data)
        enableSingleSelection()
        // Position 0, the open choice, is the starting selection.
        select(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisibilityViewHolder {
        return VisibilityViewHolder()
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Passes the tapped position, its item and size2() to the selection object.
        selection.select(position, getItem(position), size2())
    }

    inner class VisibilityViewHolder : BaseViewHolder(R.layout.setting_auth_status_item) {
        private val checkBox: AppCompatCheckBox? by lazy { findViewById(R.id.rb_check) }
        private val contentView: TextView? by lazy { findViewById(R.id.tv_content) }
        private val titleView: TextView? by lazy { findViewById(R.id.tv_title) }

        override fun bind(position: Int) {
            val item = getItem(position)
            titleView?.text = item.name
            contentView?.text = item.content
            // The checkbox is set from the selection state on every bind, so it follows the
            // selection rather than its own tap state.
            checkBox?.isChecked = isSelected(position)
        }
    }
}
