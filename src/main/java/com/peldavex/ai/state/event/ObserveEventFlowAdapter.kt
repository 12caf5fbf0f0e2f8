/*
 * Wraps a flow so that collecting it routes every value through a null-filtering collector first.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 事件流的Flow适配器，只把非空事件交给下游收集器
 */
class ObserveEventFlowAdapter(private val flow: Flow<Any>) : Flow<Any> {
    /**
     * Delegates to the wrapped flow on each call, and nothing is kept between collections.
     */
    override suspend fun collect(collector: FlowCollector<Any>) {
        @Suppress("UNCHECKED_CAST")
        flow.collect(NonNullCollector(collector))
    }
}
