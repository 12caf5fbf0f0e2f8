/*
 * Switches to the main dispatcher before submitting the messages, because adapter updates and
 * scrolling belong on the UI thread.
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubmitStateOnMainCoroutine(
    private val fragment: ChatFragment,
    private val state: ChatContract.ChatUiState
) {
    suspend fun run() {
        withContext(Dispatchers.Main) { ScrollAfterSubmitCoroutine(fragment, state).run() }
    }
}
