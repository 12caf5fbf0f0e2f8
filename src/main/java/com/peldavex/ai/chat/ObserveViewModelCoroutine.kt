/*
 * Starts two sibling coroutines in the given scope, one collecting view-model state and one
 * collecting one-off effects.
 */
package com.peldavex.ai.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ObserveViewModelCoroutine(
    private val fragment: ChatFragment
) {
    fun run(scope: CoroutineScope) {
        scope.launch { ViewModelStateCollectCoroutine(fragment).run() }
        scope.launch { ChatEventCollectCoroutine(fragment).run() }
    }
}
