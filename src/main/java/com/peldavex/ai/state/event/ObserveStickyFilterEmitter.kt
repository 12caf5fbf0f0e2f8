/*
 * A null-dropping step between a source flow and the downstream collector. emitIfNotNull takes a
 * nullable argument directly, while emit applies the same check to T, which can be null only when
 * T is nullable.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

// Forwards only non-null values to the wrapped collector.
class ObserveStickyFilterEmitter<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {

    suspend fun emitIfNotNull(value: T?) {
        // A null value is dropped silently, and the wrapped collector is not called.
        if (value != null) {
            collector.emit(value)
        }
    }

    override suspend fun emit(value: T) {
        if (value != null) {
            collector.emit(value)
        }
    }
}
