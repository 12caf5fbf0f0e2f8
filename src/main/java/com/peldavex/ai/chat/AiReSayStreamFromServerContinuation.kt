/*
 * Resends a message through the repository's resend stream, which uses an SSE client taken from
 * messageCache for this conversation and message text. Upstream errors go to an empty handler, so
 * they end collection silently.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.chat.ChatContract.ChatIntent
import com.peldavex.ai.sse.EnhancedLifecycleAwareSSEClient
import kotlinx.coroutines.flow.catch

internal suspend fun ChatViewModel.aiReSayStreamFromServerContinuation(intent: ChatIntent.ReSay) {
    val messageBefore = intent.message
    val api: EnhancedLifecycleAwareSSEClient = messageCache.obtainClient(
        lifecycleOwner,
        conversationId,
        intent.message.content
    )
    repository.resendMessageStream(conversationId, intent.message, api)
        .catch { aiReSayStreamFromServerErrorHandler(it) }
        .collect(AiReSayStreamFromServerCollector(this@aiReSayStreamFromServerContinuation, messageBefore))
}
