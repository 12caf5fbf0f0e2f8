/*
 * Reply record carrying MsgData's message fields plus read content, expected read time, free chat
 * count and model id.
 */
package com.peldavex.ai.sse

data class ReplyData(
    var ai_id: String? = "0",
    var create_time: Long = 0,
    var create_user_id: String? = "0",
    var id: String? = "",
    var msg_content: String? = "",
    var role: String? = "",
    var type: String? = "",
    var source: String? = "",
    var read_content: String? = "",
    var expected_read_time: String? = "",
    var chat_free_num: String? = "",
    var chat_model_id: String? = ""
)
