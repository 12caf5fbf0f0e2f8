package com.peldavex.ai.state

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * App-wide "something changed elsewhere" state, written by the screens that change it.
 *
 * - needRefresh: AI data shown in lists changed (an AI was followed or unfollowed, created or
 *   chatted with); the chat clears it once it has loaded fresh AI info.
 * - the follow flag: whom the user follows changed; setChanged sets it outright.
 * - the message count: bumped each time messages are marked read; the message tab observes it
 *   through MessageState.history, so its unread badges reload.
 */
object StateManager {

    @Volatile
    var needRefresh = false

    private val followChanged = MutableStateFlow(false)
    private val refreshState = MutableStateFlow("")
    private val messageCount = MutableStateFlow(0)

    fun refresh() {
        needRefresh = true
    }

    fun notifyFollowChanged() {
        followChanged.value = true
    }

    fun setChanged(changed: Boolean) {
        followChanged.value = changed
    }

    /** "1" after an AI was created or edited: lists showing it reload. */
    fun setRefreshState(state: String) {
        refreshState.value = state
        if (state == "1") needRefresh = true
    }

    fun refreshMessageCount() {
        messageCount.update { it + 1 }
        MessageState.getInstance().history.setValue(messageCount.value.toString())
    }
}
