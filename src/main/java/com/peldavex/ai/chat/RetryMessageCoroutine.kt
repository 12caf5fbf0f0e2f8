package com.peldavex.ai.chat

import entity.ChatMessageEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import message.MessageStatus
import message.MessageType

private fun RetryMessageCoroutine(intent: ChatIntent.RetryMessage, viewModel: ChatViewModel): suspend CoroutineScope.() -> Unit = retry@{
	// Without a client nothing can be resent, so the retry ends silently.
	val client = intent.createClient(viewModel.context, viewModel.lifecycleOwner) ?: return@retry
	val conversationId = viewModel.conversationId
	// A fresh PENDING entity stamped with the current time goes along with the message being
	// retried.
	viewModel.repository.retryMessage(conversationId, intent.message, ChatMessageEntity(
		conversationId = conversationId, type = MessageType.AUDIO_AND_TEXT,
		timestamp = System.currentTimeMillis(), status = MessageStatus.PENDING
	), client).catch { /* 上游异常直接忽略 */ }.collect {
		viewModel.onMessageUpdated(it)
	}
}
