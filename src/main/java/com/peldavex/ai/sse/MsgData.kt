/*
 * Plain holder for one chat message record, with string fields and a timestamp.
 */
package com.peldavex.ai.sse

data class MsgData(
    var ai_id: String? = "0",
    var create_time: Long = 0,
    var create_user_id: String? = "0",
    var id: String? = "",
    var msg_content: String? = "",
    var role: String? = "",
    var type: String? = "",
    var source: String? = "",
)
