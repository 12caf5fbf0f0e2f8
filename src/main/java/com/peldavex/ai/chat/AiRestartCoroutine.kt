/*
 * Restarts the AI conversation behind a pending indicator that is hidden whichever way the call
 * ends; only a successful result clears the conversation's messages.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.chat.ChatContract.ChatEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

private fun AiRestartCoroutine(viewModel: ChatViewModel): suspend CoroutineScope.() -> Unit = {
	viewModel.setPendingVisible(true)
	viewModel.repository.aiRestart(viewModel.lifecycleOwner, viewModel.conversationId).catch { e ->
		viewModel.setPendingVisible(false)
		// catch ends the flow, so the indicator must also be hidden here.
		viewModel.mutableEvents.send(ChatEffect.ChatEffectMessage(e.message.toString()))
	}.collect { grpcResult ->
		viewModel.setPendingVisible(false)
		grpcResult.onSuccess {
			// Repository, screen state and pending list are all cleared together, so no old
			// message comes back.
			viewModel.repository.deleteAllMessages(viewModel.conversationId)
			viewModel.mutableState.update {
				it.copy(messages = emptyList())
			}
			viewModel.pendingMessages.clear()
		}.onFailure { e ->
			viewModel.mutableEvents.send(ChatEffect.ChatEffectMessage(e.message.toString()))
		}
	}
}
