/*
 * Submits a copy of the state's messages to the adapter. Once the list is committed, it scrolls to
 * the end if requested.
 */
package com.peldavex.ai.chat

class ScrollAfterSubmitCoroutine(
    private val fragment: ChatFragment,
    private val state: ChatContract.ChatUiState
) {
    fun run() {
        fragment.adapter.submitList(state.messages.toList()) {
            scrollAndRefreshLayout(state, fragment)
        }
    }

    private fun scrollAndRefreshLayout(
        state: ChatContract.ChatUiState,
        fragment: ChatFragment
    ) {
        if (state.scrollToBottom) {
            fragment.scrollToEnd()
        }
        // If the last committed message reports no more history, refresh is finished and
        // pull-to-refresh is disabled; an empty list changes nothing.
        fragment.adapter.currentList.lastOrNull()?.let { lastMessage ->
            if (!lastMessage.hasMore) {
                fragment.refreshLayout?.finishRefresh()
                fragment.refreshLayout?.setEnableRefresh(false)
            }
        }
    }
}
