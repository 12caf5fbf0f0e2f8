package com.peldavex.ai.state.flow

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.sample
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * FlowLiveData - LiveData-like value holder built on StateFlow and SharedFlow.
 *
 * Values passed to [setValue] are emitted as [StampedValue]s on a SharedFlow that replays the
 * latest one, mirrored into a StateFlow and delivered to observers while their lifecycle is at
 * least STARTED.
 *
 * Collect modes:
 *- DISTINCT - Uses distinctUntilChanged to only deliver values that differ from the previous one.
 *- ALWAYS - Delivers all events to observers without any filtering.
 *- THROTTLE_VISIBLE - Uses sample with the given throttle duration for high-frequency updates.
 *- ALWAYS_ACTIVE - Does not collect anything.
 *
 * Features:
 * - Lifecycle-aware observers
 * - Event ordering with timestamp | stamped
 */


class FlowLiveData<T> {

    // Internal state storage
    private var value: T? = null
    private val state = MutableStateFlow<T?>(null)
    /**
     * Replay of one hands the latest event to each new collection, including every restart from
     * STOPPED to STARTED. The delivered-event check in observe keeps that replay from being
     * delivered twice.
     */
    private val events = MutableSharedFlow<StampedValue<T>>(
        replay = 1
    )

    // Public state exposure
    val stateFlow: StateFlow<T?> = state.asStateFlow()
    val eventFlow: SharedFlow<StampedValue<T>> = events.asSharedFlow()

    // Live data infrastructure
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()
    private val values = mutableListOf<T>()
    /**
     * Each observer tracks the last event it was delivered itself. clearSeenKeys increments this
     * so observers deliver the replayed event again.
     */
    @Volatile
    private var keyGeneration = 0L

    /**
     * The collection that observe started for each observer, until it ends or the observer is
     * removed.
     */
    private val observerJobs = ConcurrentHashMap<(T) -> Unit, Job>()

    internal fun track(observer: (T) -> Unit, job: Job) {
        observerJobs[observer] = job
        job.invokeOnCompletion { observerJobs.remove(observer, job) }
    }

    init {
        scope.launch {
            events.collect { stamped ->
                value = stamped.value
                state.value = stamped.value
                // Iterates a snapshot, so callbacks may remove observers while being notified.
                observers.forEach { cb -> cb(stamped.value) }
            }
        }
    }

    /**
     * Stamped Value - Event data with timestamp for ordering and tracking.
     *
     * @property value The payload of the event
     * @property timestamp System timestamp when the event was created (milliseconds since epoch)
     */
    data class StampedValue<T>(
        val value: T,
        val timestamp: Long = System.currentTimeMillis())

    /**
     * Get the current value of the live data.
     *
     * @return Latest value or null
     */
    fun getValue(): T? {
        return value
    }

    fun addValue(v: T) {
        if (!values.contains(v)) {
            values.add(v)
        }
    }

    fun setValue(v: T) {
        // A value first registered through addValue is never emitted here.
        if (!values.contains(v)) {
            // Emission is queued on the main scope, so getValue still returns the previous value
            // right after this call.
            scope.launch {
                events.emit(StampedValue(v))
            }
        }
    }

    /**
     * Observe values with the given collect mode while the owner is at least STARTED.
     *
     * @param owner Lifecycle owner (Activity or Fragment)
     * @param mode Collect mode (DISTINCT, ALWAYS, THROTTLE_VISIBLE, ALWAYS_ACTIVE)
     * @param throttleDuration Throttle duration in milliseconds (default: 1000ms)
     * @param autoReset If true, an event already delivered to this observer is skipped (default: true)
     * @param observer Callback to receive values
     */
    fun observe(

        owner: LifecycleOwner,
        mode: CollectMode = CollectMode.ALWAYS,
        throttleDuration: Long = 1000,
        autoReset: Boolean = true,
        observer: (T) -> Unit
    ) {
        // Last event delivered to this observer, kept across lifecycle restarts.
        var delivered: StampedValue<T>? = null
        var deliveredGeneration = keyGeneration
        track(observer, owner.lifecycleScope.launch {
            // Collection is cancelled at STOPPED and restarted from the replayed event at STARTED.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                when (mode) {
                    CollectMode.DISTINCT -> {
                        // StampedValue equality includes the timestamp, so only the payloads are
                        // compared. Otherwise every event would count as distinct.
                        eventFlow
                            .distinctUntilChanged { a, b -> a.value == b.value }
                            .collect { stamped ->
                                if (autoReset && stamped === delivered && deliveredGeneration == keyGeneration) {
                                    return@collect
                                }
                                if (autoReset) {
                                    delivered = stamped
                                    deliveredGeneration = keyGeneration
                                }
                                withContext(Dispatchers.Main) { observer(stamped.value) }
                            }
                    }
                    CollectMode.ALWAYS -> {
                        eventFlow.collect { stamped ->
                            if (autoReset && stamped === delivered && deliveredGeneration == keyGeneration) {
                                return@collect
                            }
                            if (autoReset) {
                                delivered = stamped
                                deliveredGeneration = keyGeneration
                            }
                            withContext(Dispatchers.Main) { observer(stamped.value) }
                        }
                    }
                    // Nothing is collected in this mode, so the observer never runs.
                    CollectMode.ALWAYS_ACTIVE -> Unit
                    CollectMode.THROTTLE_VISIBLE -> {
                        // Only the newest event per window is delivered. For example, with 1000
                        // ms, values set at 100, 400 and 900 ms inside one window reach the
                        // observer only as the one set at 900 ms.
                        eventFlow.sample(throttleDuration).collect { stamped ->
                            if (autoReset && stamped === delivered && deliveredGeneration == keyGeneration) {
                                return@collect
                            }
                            if (autoReset) {
                                delivered = stamped
                                deliveredGeneration = keyGeneration
                            }
                            withContext(Dispatchers.Main) { observer(stamped.value) }
                        }
                    }
                }
            }
        })
    }

    /**
     * Consistent Distribution
     *
     * @param owner Lifecycle owner
     * @param observer Value callback
     */
    fun observeAlways(
        owner: LifecycleOwner,
        observer: (T) -> Unit
    ) {
        observe(owner, mode = CollectMode.ALWAYS, throttleDuration = 1000, autoReset = true, observer = observer)
    }

    /**
     * Auto-reset prevention observe with filtering.
     *
     * @param owner Lifecycle owner
     * @param autoReset Enable event tracking to prevent duplicates
     * @param observer Value callback
     */
    fun observeAutoReset(
        owner: LifecycleOwner,
        autoReset: Boolean = true,
        observer: (T) -> Unit
    ) {
        observe(owner, mode = CollectMode.ALWAYS, throttleDuration = 1000, autoReset = autoReset, observer = observer)
    }

    /**
     * Remove all observers.
     */
    fun clearObservers() {
        observers.clear()
        observerJobs.values.forEach { it.cancel() }
    }

    /**
     * Remove a specific observer.
     * @param observer Observer to remove
     */
    fun removeObserver(observer: (T) -> Unit) {
        // Lambdas compare by identity, so the same instance that was registered must be passed.
        observers.remove(observer)
        observerJobs.remove(observer)?.cancel()
    }

    /**
     * Clear the event tracking keys.
     *
     * This allows events to be processed again if autoReset was used.
     */
    fun clearSeenKeys() {
        // After this, the replayed latest event is delivered again the next time an observer
        // starts collecting.
        keyGeneration++
    }
}
