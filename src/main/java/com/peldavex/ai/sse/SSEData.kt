package com.peldavex.ai.sse

/**
 * A JSON payload of a chat or speech stream: the chat stream's done event carries msg_data (the
 * stored user message) and reply_data (the stored AI reply); an error event carries code and
 * message. Streams that send their text as JSON chunks use content and finish_reason
 * ("streaming" while text follows, "stop" at the end).
 */
data class SSEData(
    var content: String? = "",
    var finish_reason: String? = "",
    var code: String? = null,
    var message: String? = null,
    var msg_data: MsgData? = null,
    var reply_data: ReplyData? = null,
)
