/*
 * A FlowCollector that passes every emitted value straight to onEvent without filtering. emitValue
 * and emit behave the same.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

class ObserveStickyEmitter<T>(private val onEvent: (T) -> Unit) : FlowCollector<T> {

    suspend fun emitValue(value: T) {
        onEvent(value)
    }

    override suspend fun emit(value: T) {
        onEvent(value)
    }
}
