package kg

/**
 * Events of the chat pager (AutonomousFragmentAdapter): a page asks to be removed, and the adapter
 * tells when it was.
 */
sealed class ChatEvent {
    /** The chat page with this id asks to be removed. */
    data class RemoveRequested(val id: String) : ChatEvent()

    /**
     * The chat page was removed (animated = true) or was not found (false); itemCount is the page
     * count after the removal, -1 when nothing was removed.
     */
    data class Removed(val chatId: String, val animated: Boolean, val itemCount: Int = -1) : ChatEvent()
}
