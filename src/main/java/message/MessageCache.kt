package message

import androidx.lifecycle.LifecycleOwner
import com.hjq.http.EasyConfig
import com.peldavex.ai.sse.EnhancedLifecycleAwareSSEClient

/**
 * Keeps the chat stream of each conversation. A stream carries its request, so every send gets a
 * new client; obtaining one disconnects the conversation's previous stream.
 */
class MessageCache {
    private val clients = mutableMapOf<String, EnhancedLifecycleAwareSSEClient>()

    /**
     * A client for the chat stream (POST form to [CHAT_SEND_PATH] on the API host: ai_id, and
     * content when the user sent text; without content the AI goes on by itself). Build it on the
     * main thread; it is cleaned up when the owner is destroyed.
     */
    fun obtainClient(
        lifecycleOwner: LifecycleOwner,
        conversationId: String,
        content: String? = null
    ): EnhancedLifecycleAwareSSEClient {
        clients.remove(conversationId)?.disconnect()
        val body = EnhancedLifecycleAwareSSEClient.createFormBody(
            "ai_id" to conversationId,
            "content" to (content ?: "")
        )
        val client = EnhancedLifecycleAwareSSEClient(
            lifecycleOwner = lifecycleOwner,
            baseUrl = EasyConfig.getInstance().server.host,
            endpoint = CHAT_SEND_PATH,
            requestBody = body
        )
        clients[conversationId] = client
        return client
    }

    companion object {
        const val CHAT_SEND_PATH = "chat/send"
    }
}
