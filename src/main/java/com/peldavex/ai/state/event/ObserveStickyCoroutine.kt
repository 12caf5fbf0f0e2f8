/*
 * Starts a new ObserveStickyCollector each time owner's lifecycle reaches minActiveState.
 * repeatOnLifecycle cancels it when the lifecycle drops below that state, and start suspends until
 * the owner is destroyed.
 */
package com.peldavex.ai.state.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

class ObserveStickyCoroutine(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val onEvent: (Any) -> Unit
){
    suspend fun start() = owner.repeatOnLifecycle(minActiveState) {
        ObserveStickyCollector(onEvent).collect()
    }
}
