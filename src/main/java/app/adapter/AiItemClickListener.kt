/*
 * Opens the details screen for an item tapped in a creator row's nested list, looking up the
 * item's id through that row holder's current aiAdapter by position.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.ui.activity.AiDetailsActivity

internal class AiItemClickListener(
    private val adapter: CreatorListAdapter,
    private val holder: CreatorListAdapter.CreatorViewHolder
) : BaseRecyclerAdapter.OnItemClickListener {
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        AiDetailsActivity.start(adapter.context, holder.aiAdapter?.getItem(position)?.id)
    }
}
