/*
 * Runs a retract request for one message, showing the pending indicator until a result or error
 * arrives. On success, it asks the view model to delete local messages by the message's id.
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.flow.catch

class RetractRunner(
    private val viewModel: ChatViewModel,
    private val intent: ChatContract.ChatIntent.Retract
) {
    suspend fun run() {
        viewModel.setPendingVisible(true)
        // catch only sees exceptions thrown upstream by the repository flow, not ones raised
        // inside the collect block below.
        viewModel.repository.aiChatRetract(viewModel.lifecycleOwner, viewModel.conversationId, intent.message.msgId).catch {
            viewModel.setPendingVisible(false)
            // A null exception message becomes the text "null" here, while failure results use "".
            viewModel.mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(it.message.toString()))
        }.collect {
            if (it.isSuccess) {
                // The local rows go by id, while the server call used msgId.
                viewModel.deleteMessagesFrom(intent.message.id)
                viewModel.setPendingVisible(false)
            }
            it.onFailure {
                viewModel.setPendingVisible(false)
                viewModel.mutableEvents.send(ChatContract.ChatEffect.ChatEffectMessage(it.message ?: ""))
            }
        }
    }
}
