/*
 * A FlowCollector that passes each emitted value unchanged to onEvent. emitValue is a direct call
 * with the same effect as emit.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

class ObserveStickyTypedEmitter<T>(private val onEvent: (T) -> Unit) : FlowCollector<T> {

    suspend fun emitValue(value: T) {
        onEvent(value)
    }

    override suspend fun emit(value: T) {
        onEvent(value)
    }
}
