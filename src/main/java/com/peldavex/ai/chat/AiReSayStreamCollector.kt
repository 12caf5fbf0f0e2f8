/*
 * Passes each Result from a re-say message stream to ChatViewModel.handleReSayResult, along with
 * the message being re-said.
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.flow.FlowCollector
import app.chat.message.ChatMessage

internal class AiReSayStreamCollector(
    private val viewModel: ChatViewModel,
    private val message: ChatMessage,
) : FlowCollector<Result<ChatMessage>> {
    override suspend fun emit(value: Result<ChatMessage>) {
        viewModel.handleReSayResult(value, message)
    }
}
