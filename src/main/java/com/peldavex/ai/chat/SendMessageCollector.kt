/*
 * Forwards each send-message result, success or failure, to the view model's message handler.
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.flow.FlowCollector
import app.chat.message.ChatMessage

private fun SendMessageCollector(viewModel: ChatViewModel) = FlowCollector<Result<ChatMessage>> { result ->
	viewModel.changeMessageCollect(result)
}
