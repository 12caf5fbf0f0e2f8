/*
 * Resends the listed message with the intent's id through a cached client, passing a new pending
 * entity, and feeds each result to the view model.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.chat.ChatContract.ChatIntent
import entity.ChatMessageEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import app.chat.model.MessageStatus
import app.chat.model.MessageType

internal fun RetryMessageCoroutine(intent: ChatIntent.Retry, viewModel: ChatViewModel): suspend CoroutineScope.() -> Unit = retry@{
	// A message no longer in the list cannot be resent, so the retry ends silently.
	val message = viewModel.mutableState.value.messages.firstOrNull { it.id == intent.id } ?: return@retry
	val conversationId = viewModel.conversationId
	// The client is looked up by conversation and by the message's content.
	val client = viewModel.messageCache.obtainClient(viewModel.lifecycleOwner, conversationId, message.content)
	// The new entity is stamped with the current time and PENDING status.
	viewModel.repository.retryMessage(conversationId, message, ChatMessageEntity(
		conversationId = conversationId, type = MessageType.AUDIO_AND_TEXT,
		timestamp = System.currentTimeMillis(), status = MessageStatus.PENDING
	), client).catch { /* 上游异常直接忽略 */ }.collect {
		viewModel.changeMessageCollect(it)
	}
}
