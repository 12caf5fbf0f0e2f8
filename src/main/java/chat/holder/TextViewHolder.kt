package chat.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.event.ChatEvent
import app.chat.message.ChatMessage
import app.resource.R

/**
 * A plain text row: the user's own messages on the right; the AI's introduction, tips and other
 * rows without a holder of their own on the left. A tap on the text sends the row's event; a long
 * press on the user's message opens its menu.
 */
class TextViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    private val contentView: TextView? by lazy {
        itemView.findViewById(R.id.tvContent)
    }

    override fun bind(message: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        bindVisibility(message)
        contentView?.text = message.content
        val own = message is ChatMessage.TextMessage
        setAlignment(!own)
        contentFrame?.setOnClickListener {
            dispatchEvent(
                when (message) {
                    is ChatMessage.IntroductionMessage -> ChatEvent.Introduction(message)
                    is ChatMessage.TipsMessage -> ChatEvent.Tips(message)
                    else -> ChatEvent.Text(message)
                }
            )
        }
        if (own) {
            contentFrame?.setOnLongClickListener { frame ->
                dispatchEvent(ChatEvent.ItemPopMenu(itemView, bubbleLayout ?: frame, message))
                true
            }
        } else {
            contentFrame?.setOnLongClickListener(null)
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): TextViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_text_item, parent, false)
            return TextViewHolder(view)
        }
    }
}
