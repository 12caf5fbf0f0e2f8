/*
 * Wraps a Flow<Any> so downstream collectors receive only values that ObserveStickyFilterEmitter
 * forwards. collect and collectInline are interchangeable, and each builds a fresh emitter per
 * collection.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveStickyFilterFlow(private val flow: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        flow.collect(ObserveStickyFilterEmitter(collector))
    }

    suspend fun collectInline(collector: FlowCollector<Any>) {
        flow.collect(ObserveStickyFilterEmitter(collector))
    }
}
