/*
 * Ties event-bus collection to a lifecycle and restarts it each time the owner reaches
 * minActiveState again.
 */
package com.peldavex.ai.state.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/**
 * 【协程级订阅】带生命周期自动管理的订阅
 * 生命周期低于 minActiveState 时取消收集，重新达到时再次收集
 */
suspend fun ObserveEventCoroutine(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    onEvent: (Any) -> Unit
) {
    // repeatOnLifecycle suspends until the owner is destroyed, so callers should launch this in
    // its own coroutine.
    owner.repeatOnLifecycle(minActiveState) { ObserveEventFlowCoroutine(onEvent) }
}
