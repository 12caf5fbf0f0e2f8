package app.chat.message

/**
 * Paging position of one conversation's history: the server cursor (lastMessageId), the local
 * cursor (messages older than lastTimestamp are read next), whether more history is expected and
 * the page counter.
 */
data class ChatStreamState(
    val lastMessageId: String? = null,
    val lastTimestamp: Long = Long.MAX_VALUE,
    val hasMore: Boolean = true,
    val page: Int = 0,
)
