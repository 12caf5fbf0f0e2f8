package app.chat.model

/**
 * Kind of a chat message. ChatAdapter uses the ordinal as the view type, so the order is fixed;
 * ChatMessage.toMessage maps every value, so a new value must be mapped there as well.
 */
enum class MessageType {
    TEXT,
    IMAGE,
    IMAGE_AND_TEXT,
    AUDIO,
    AUDIO_AND_TEXT,
    NOTICE,
    INTRODUCTION,
    TIPS
}
