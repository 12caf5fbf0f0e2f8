/*
 * Suspends collecting the view model's state flow into a ChatStateCollector.
 */
package com.peldavex.ai.chat

class ViewModelStateCollectCoroutine(
    private val fragment: ChatFragment
) {
    suspend fun run() {
        fragment.viewModel.state.collect(ChatStateCollector(fragment))
    }
}
