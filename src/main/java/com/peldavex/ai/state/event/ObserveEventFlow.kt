/*
 * Wraps a Flow<Any> so that every collection, through either collect or collectInline, hands the
 * source flow the downstream collector wrapped in a FilterIsInstanceCollector.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveEventFlow(private val flow: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        flow.collect(
            FilterIsInstanceCollector(collector)
        )
    }

    suspend fun collectInline(collector: FlowCollector<Any>) {
        flow.collect(FilterIsInstanceCollector(collector))
    }
}
