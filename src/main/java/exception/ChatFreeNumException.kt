package exception

/**
 * The server answered a chat, but the user's free chats with this chat model are used up.
 */
class ChatFreeNumException(message: String, val chatModelId: String?) : Exception(message)
