package com.peldavex.ai.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

private fun AiRestartCoroutine(viewModel: ChatViewModel): suspend CoroutineScope.() -> Unit = {
	viewModel.setLoading(true)
	viewModel.repository.aiRestart(viewModel.lifecycleOwner, viewModel.conversationId).catch { e ->
		viewModel.setLoading(false)
		viewModel.effectChannel.send(ChatEffect.ChatEffectMessage(e.message.toString()))
	}.collect { grpcResult ->
		viewModel.setLoading(false)
		// Loading is cleared first, so both success and failure end it.
		grpcResult.onSuccess {
			// Only a successful restart deletes stored messages, then empties the visible list and
			// pending state.
			viewModel.repository.deleteAllMessages(viewModel.conversationId)
			viewModel.stateFlow.update {
				it.copy(messages = emptyList())
			}
			viewModel.clearPending()
		}.onFailure { e ->
			viewModel.effectChannel.send(ChatEffect.ChatEffectMessage(e.message.toString()))
		}
	}
}
