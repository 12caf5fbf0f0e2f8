/*
 * Runs a re-say by taking an SSE client from messageCache, keyed by the lifecycle owner, the
 * conversation and the message content, and then collecting the repository's edit stream into the
 * view model.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.chat.ChatContract.ChatIntent
import com.peldavex.ai.sse.EnhancedLifecycleAwareSSEClient
import kotlinx.coroutines.flow.catch

internal suspend fun ChatViewModel.aiReSayStreamContinuation(intent: ChatIntent.ReSay) {
    val messageBefore = intent.message
    val api: EnhancedLifecycleAwareSSEClient = messageCache.obtainClient(
        lifecycleOwner,
        conversationId,
        intent.message.content
    )
    // The catch handler is empty, so an upstream error ends the stream without emitting anything.
    repository.editMessageStream(conversationId, intent.message, api)
        .catch { aiReSayStreamErrorHandler(it) }
        .collect(AiReSayStreamCollector(this@aiReSayStreamContinuation, messageBefore))
}
