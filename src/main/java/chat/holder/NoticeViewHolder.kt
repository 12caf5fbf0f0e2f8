/*
 * Shows a notice row by filling the layout's tvContent with the NoticeMessage content. bind sets
 * no alignment, time, status or selection state.
 */
package chat.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.message.ChatMessage
import app.resource.R

class NoticeViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    private val contentView: TextView? by lazy {
        itemView.findViewById(R.id.tvContent)
    }

    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        // The cast throws if any other ChatMessage subtype reaches this holder.
        val message = item as ChatMessage.NoticeMessage

        contentView?.text = message.content
    }

    companion object Factory {
        fun create(parent: ViewGroup): NoticeViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_notice_item, parent, false)
            return NoticeViewHolder(view)
        }
    }

}
