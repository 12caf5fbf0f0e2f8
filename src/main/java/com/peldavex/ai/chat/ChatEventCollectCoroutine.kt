/*
 * Suspends while feeding the view model's event flow into a ChatEventCollector.
 */
package com.peldavex.ai.chat

class ChatEventCollectCoroutine(
    private val fragment: ChatFragment
) {
    suspend fun run() {
        fragment.viewModel.events.collect(ChatEventCollector(fragment))
    }
}
