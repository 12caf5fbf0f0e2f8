package com.peldavex.ai.state.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

/**
 * Observes [FlowLiveData] values with two switches the member observe lacks.
 *
 * [distinct] drops a value equal to the one before it (as [CollectMode.DISTINCT] does for any
 * mode). With [sticky] false, values set before this call are not delivered, not even the
 * replayed latest one. Each value reaches this observer once, also across STOPPED/STARTED
 * restarts. Collection runs while the owner is at least STARTED; [CollectMode.ALWAYS_ACTIVE]
 * collects for the owner's whole life; [CollectMode.THROTTLE_VISIBLE] delivers the newest value
 * per [throttleDuration] window.
 */
fun <T> FlowLiveData<T>.observe(
    owner: LifecycleOwner,
    mode: CollectMode = CollectMode.ALWAYS,
    distinct: Boolean = false,
    sticky: Boolean = true,
    throttleDuration: Long = 1000,
    observer: (T) -> Unit
) {
    val since = System.currentTimeMillis()
    var lastDelivered: FlowLiveData.StampedValue<T>? = null
    var flow: Flow<FlowLiveData.StampedValue<T>> = eventFlow
    if (!sticky) flow = flow.filter { it.timestamp >= since }
    if (distinct || mode == CollectMode.DISTINCT) {
        flow = flow.distinctUntilChanged { a, b -> a.value == b.value }
    }
    if (mode == CollectMode.THROTTLE_VISIBLE) flow = flow.sample(throttleDuration)
    val deliver: suspend () -> Unit = {
        flow.collect { stamped ->
            // A restart replays the same instance that was already delivered.
            if (stamped !== lastDelivered) {
                lastDelivered = stamped
                observer(stamped.value)
            }
        }
    }
    track(observer, owner.lifecycleScope.launch {
        if (mode == CollectMode.ALWAYS_ACTIVE) {
            deliver()
        } else {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { deliver() }
        }
    })
}
