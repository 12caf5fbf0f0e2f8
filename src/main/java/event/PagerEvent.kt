package event

/**
 * Events on the bus shared by the home feed pager (HomeFeaturedFragment) and its
 * AutonomousFragmentAdapter: a request to remove a page, and the outcome of that request.
 */
sealed class PagerEvent {

    /** Asks the adapter to remove the page stored under [id]. */
    data class RemoveRequested(val id: String) : PagerEvent()

    /**
     * The page stored under [chatId] was handled: [removed] is false when no such page existed;
     * [itemCount] is the page count after the removal.
     */
    data class Removed(
        val chatId: String,
        val removed: Boolean,
        val itemCount: Int = 0
    ) : PagerEvent()
}
