package app.chat.event

import android.view.View
import android.widget.TextView
import app.chat.message.ChatMessage
import chat.holder.BaseMessageViewHolder

/**
 * What a tap or long press on a chat row asks for; the rows' holders emit these through the
 * adapter, and the chat screen handles them.
 */
sealed class ChatEvent {
    /** Resend the failed message with this id. */
    data class Retry(val id: String) : ChatEvent()

    /** The tips row was tapped (it leads to the user's identity settings). */
    data class Tips(val message: ChatMessage) : ChatEvent()

    /** A text row was tapped. */
    data class Text(val message: ChatMessage) : ChatEvent()

    /** The AI's introduction row was tapped. */
    data class Introduction(val message: ChatMessage) : ChatEvent()

    /** Play the voice of the message with this id. */
    data class Audio(val id: String, val url: String?) : ChatEvent()

    /** An image was tapped. */
    data class Image(val url: String?) : ChatEvent()

    /** Let the AI go on talking. */
    data class ContinueChat(val message: ChatMessage) : ChatEvent()

    /** Start picking messages to share. */
    data class ShareForward(val message: ChatMessage) : ChatEvent()

    /** Long press: show the message's menu over view, pointing at anchor. */
    data class ItemPopMenu(val view: View, val anchor: View, val message: ChatMessage) : ChatEvent()

    /** The voice button of an audio-and-text row was tapped. */
    data class AudioButtonClick(val message: ChatMessage, val position: Int) : ChatEvent()

    /** The send-status icon (failed) of a row was tapped. */
    data class StatusClick(val message: ChatMessage, val position: Int) : ChatEvent()

    /** The text to be read aloud was edited in the row's bubble. */
    data class TextEdited(
        val message: ChatMessage,
        val position: Int,
        val textView: TextView,
        val holder: BaseMessageViewHolder,
        val content: String
    ) : ChatEvent()
}
