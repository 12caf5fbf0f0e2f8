/*
 * Wraps a value in coroutine flows so that Android lifecycle owners can observe the latest value
 * and a stream of updates. set stamps each value with a strictly increasing timestamp and emits it
 * on a replaying shared flow from a main-thread scope. A collector started in init copies each
 * emission into a state flow, which serves as the current snapshot. Each observe method first
 * delivers that snapshot, then collects the shared flow, and all but observeAlways use a
 * per-observer AtomicLong to skip stamps already delivered.
 */
package com.peldavex.ai.state

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class FlowLiveDataNew<T> {

    /**
     * As a data class, equality includes the timestamp, so the same payload set twice gives two
     * unequal StampedValues.
     */
    data class StampedValue<T>(
        val value: T,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * A replay of 1 lets a late collector receive the last emission, and 64 extra slots buffer
     * bursts before emit suspends.
     */
    private val eventFlow = MutableSharedFlow<StampedValue<T>>(1, extraBufferCapacity = 64)
    private val latestState = MutableStateFlow<StampedValue<T>?>(null)
    val publicFlow = eventFlow.asSharedFlow()
    val publicSharedFlow = latestState.asStateFlow()
    /**
     * Dispatchers.Main runs the init collector and the emits from set on the main thread, and
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * One version for each observer: an observer skips values with the same or an older
     * timestamp than the last one it received itself.
     */
    private val versions = CopyOnWriteArrayList<AtomicLong>()
    /**
     * Holds the last issued timestamp and is shared by every call to nextTimestamp.
     */
    private val stampClock = AtomicLong(0)
    /**
     * Holds the values passed to markSeen, and set ignores any value found here.
     */
    private val seenValues = mutableSetOf<T>()

    init {
        /**
         * latestState changes only here, so getValue reflects a set call only after this collector
         * has run on Main.
         */
        scope.launch {
            eventFlow.collect { stamped ->
                latestState.value = stamped
            }
        }
    }

    fun set(value: T) {
        if (!seenValues.contains(value)) {
            // The stamp is taken on the caller's thread before the launch, so stamps follow the
            // order of set calls.
            val stamped = StampedValue(value, nextTimestamp())
            scope.launch { eventFlow.emit(stamped) }
        }
    }

    fun markSeen(value: T) {
        seenValues.add(value)
    }

    /**
     * Returns wall-clock milliseconds unless that would not pass the last stamp, so last=1000 and
     * now=1000 gives 1001. compareAndSet retries if another thread issued a stamp in between, so
     * stamps are unique and increasing.
     */
    private fun nextTimestamp(): Long {
        while (true) {
            val last = stampClock.get()
            val now = System.currentTimeMillis()
            val next = if (now > last) now else last + 1
            if (stampClock.compareAndSet(last, next)) return next
        }
    }

    fun getValue(): T? = latestState.value?.value

    fun observeLatestWhenVisible(owner: LifecycleOwner, observer: (T) -> Unit) {
        // Starts at 0, so any stamped value counts as newer. It is added to versions so that
        // resetVersion can rewind it.
        val version = AtomicLong(0).also { versions += it }
        owner.lifecycleScope.launch {
            // The block restarts on each return to STARTED, but the version outlives restarts, so
            // an already delivered snapshot is not sent again.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 观察最新状态（支持背压）
                latestState.value?.let { current ->
                    if (current.timestamp > version.get()) {
                        observer(current.value)
                        version.set(current.timestamp)
                    }
                }
                // 观察事件流（不丢事件）
                publicFlow.collectLatest { stamped ->
                    if (stamped.timestamp > version.get()) {
                        observer(stamped.value)
                        version.set(stamped.timestamp)
                    }
                }
            }
        }
    }

    /**
     * latestState：只用于“最新值快照”（支持背压/合并价，新订阅也能拿到最后一个状态）。
     * eventFlow：只用于“流事件”（不要用它判断去重，必然重放导致重复）。
     * distinctUntilChanged：过滤连续相同值，取决于 equals（data class 通常 OK）。
     */
    fun observeDistinctLatestWhenVisible(owner: LifecycleOwner, observer: (T) -> Unit) {
        val version = AtomicLong(0).also { versions += it }
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 1) 让新订阅者立即拿到“当前最新值”（支持背压、合并价）
                latestState.value?.let { current ->
                    if (current.timestamp > version.get()) {
                        observer(current.value)
                        version.set(current.timestamp)
                    }
                }

                // 2) 只对“流里的事件”做 distinct
                publicFlow
                    .distinctUntilChanged { old, new ->
                        old.value == new.value   // 只比较有效载荷，忽略 timestamp
                    }
                    .collectLatest { stamped ->
                        if (stamped.timestamp > version.get()) {
                            observer(stamped.value)
                            version.set(stamped.timestamp)
                        }
                    }
            }
        }
    }

    fun observeDistinct(owner: LifecycleOwner, observer: (T) -> Unit) {
        val version = AtomicLong(0).also { versions += it }
        // Collection runs for the whole lifecycleScope, not only while STARTED, and the snapshot
        // is read once at launch.
        owner.lifecycleScope.launch {

            latestState.value?.let { current ->
                if (current.timestamp > version.get()) {
                    observer(current.value)
                    version.set(current.timestamp)
                }
            }
            publicFlow
                .distinctUntilChanged { old, new ->
                    old.value == new.value   // 只比较 payload，忽略 timestamp
                }
                .collect { stamped ->
                    if (stamped.timestamp > version.get()) {
                        observer(stamped.value)
                        version.set(stamped.timestamp)
                    }
                }
        }
    }

    fun observeAlways(owner: LifecycleOwner, observer: (T) -> Unit) {
        val version = AtomicLong(0).also { versions += it }
        owner.lifecycleScope.launch {

            latestState.value?.let { current ->
                if (current.timestamp > version.get()) {
                    observer(current.value)
                    version.set(current.timestamp)
                }
            }

            // Every emission, the replayed one included, reaches observer here. version is written
            // but never checked.
            publicFlow.collect { stamped ->
                observer(stamped.value)
                version.set(stamped.timestamp)
            }
        }
    }

    fun dispose() {
        // Stops the init collector and pending emits. Observer coroutines belong to their owners'
        // lifecycleScope and keep running.
        scope.cancel()
        seenValues.clear()
    }

    fun resetVersion() {
        // The current snapshot becomes deliverable again to each observer at its next start.
        versions.forEach { it.set(0) }
    }
}
