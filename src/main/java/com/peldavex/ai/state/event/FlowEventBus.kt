package com.peldavex.ai.state.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

object FlowEventBus {

    // Event stream
    private val mutableEvents = MutableSharedFlow<Any?>()

    val events = mutableEvents.asSharedFlow()

    // Sticky stream keeps the latest event for new collectors
    private val mutableStickyEvents = MutableSharedFlow<Any?>(replay = 1)

    val stickyEvents = mutableStickyEvents.asSharedFlow()

    // Observe Sticky Event
    inline fun <reified T : Any> LifecycleOwner.observeStickyEvent(
        minActiveState: Lifecycle.State,
        noinline onEvent: (T) -> Unit
    ) {
        lifecycleScope.launch {
            repeatOnLifecycle(minActiveState) {
                // Only the latest event replays, so a newer event of another type hides an older
                // T. Each lifecycle restart delivers it again.
                stickyEvents.filterIsInstance<T>().collect { event ->
                    onEvent(event)
                }
            }
        }
    }

    // Emit Event
    fun post(event: Any?) {
        // Launching lets non-suspending callers emit.
        MainScope().launch {
            mutableEvents.emit(event)
        }
    }

    fun postSticky(event: Any?) {
        MainScope().launch {
            mutableStickyEvents.emit(event)
        }
    }
}
