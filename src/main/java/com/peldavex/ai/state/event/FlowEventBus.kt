/*
 * Provides a process-wide publish/subscribe channel for events of any type, built on two shared
 * flows: one delivers only to collectors active when an event is emitted, the other replays its
 * latest value. Producers use the suspending emit functions or the fire-and-forget post functions.
 * Consumers select events by runtime type, either in a caller's scope that returns a cancellable
 * Job or tied to a LifecycleOwner so collection pauses and resumes with it.
 */
package com.peldavex.ai.state.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

object FlowEventBus {

    /**
     * With no replay, an event emitted while nothing is collecting is dropped; with collectors
     * present, up to 64 events buffer before emit suspends for the slowest one.
     */
    private val mutableEvents = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 64
    )
    val events = mutableEvents.asSharedFlow()

    // Sticky events replay the last emitted value to new collectors
    private val mutableStickyEvents = MutableSharedFlow<Any>(
        replay = 1
    )
    val stickyEvents = mutableStickyEvents.asSharedFlow()

    /**
     * SupervisorJob keeps one failed post from cancelling the scope for later posts.
     */
    private val busScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    suspend fun emitEvent(event: Any) {
        mutableEvents.emit(event)
    }

    suspend fun emitStickyEvent(event: Any) {
        mutableStickyEvents.emit(event)
    }

    /**
     * T must be reified for filterIsInstance, hence inline, and onEvent is noinline because the
     * launched coroutine captures it; collection runs until the returned Job or the scope is
     * cancelled.
     */
    inline fun <reified T> collectEvents(
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        noinline onEvent: (T) -> Unit
    ): Job {
        return scope.launch(dispatcher) {
            events.filterIsInstance<T>().collect { event ->
                onEvent(event)
            }
        }
    }

    inline fun <reified T> collectStickyEvents(
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        noinline onEvent: (T) -> Unit
    ): Job {
        return scope.launch(dispatcher) {
            stickyEvents.filterIsInstance<T>().collect { event ->
                onEvent(event)
            }
        }
    }

    inline fun <reified T> LifecycleOwner.collectOnLifecycle(
        noinline onEvent: (T) -> Unit
    ) {
        collectOnLifecycleState<T>(Lifecycle.State.STARTED, Dispatchers.Main, onEvent)
    }

    inline fun <reified T> LifecycleOwner.collectOnLifecycleState(
        minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        noinline onEvent: (T) -> Unit
    ) {
        lifecycleScope.launch(dispatcher) {
            // Collection is cancelled whenever the lifecycle falls below minActiveState and
            // restarted when it returns, so events emitted in between are missed.
            repeatOnLifecycle(minActiveState) {
                events.filterIsInstance<T>().collect { event ->
                    onEvent(event)
                }
            }
        }
    }

    inline fun <reified T> LifecycleOwner.collectStickyOnLifecycle(
        noinline onEvent: (T) -> Unit
    ) {
        collectStickyOnLifecycleState<T>(Lifecycle.State.STARTED, Dispatchers.Main, onEvent)
    }

    inline fun <reified T> LifecycleOwner.collectStickyOnLifecycleState(
        minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        noinline onEvent: (T) -> Unit
    ) {
        lifecycleScope.launch(dispatcher) {
            // Each restart resubscribes and so re-delivers the latest sticky value if it is a T.
            repeatOnLifecycle(minActiveState) {
                stickyEvents.filterIsInstance<T>().collect { event ->
                    onEvent(event)
                }
            }
        }
    }

    // Observe Sticky Event
    inline fun <reified T : Any> LifecycleOwner.observeStickyEvent(
        minActiveState: Lifecycle.State,
        noinline onEvent: (T) -> Unit
    ) {
        // With no dispatcher argument this runs on the lifecycleScope's own dispatcher.
        lifecycleScope.launch {
            repeatOnLifecycle(minActiveState) {
                stickyEvents.filterIsInstance<T>().collect { event ->
                    onEvent(event)
                }
            }
        }
    }

    /**
     * Each post runs as its own coroutine on Dispatchers.Default, so it returns at once and
     * separate posts are not guaranteed to reach collectors in call order.
     */
    fun post(event: Any) {
        busScope.launch {
            mutableEvents.emit(event)
        }
    }

    fun postSticky(event: Any) {
        busScope.launch {
            mutableStickyEvents.emit(event)
        }
    }
}
