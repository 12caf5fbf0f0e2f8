package app.chat.model

/**
 * Delivery state of a chat message. Room stores it by name (see MessageTypeConverters).
 */
enum class MessageStatus {
    PENDING,
    SENDING,
    SENT,
    STREAMING,
    RETRYING,
    FAILED
}
