/*
 * Catch handler for the send-message flow; it emits no value, so collection simply ends.
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.flow.FlowCollector
import app.chat.message.ChatMessage

private fun SendMessageErrorHandler(): suspend FlowCollector<Result<ChatMessage>>.(Throwable) -> Unit = {
	// 上游异常直接忽略
}
