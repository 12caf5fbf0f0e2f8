/*
 * Applies the same null-filtering wrapper as ObserveEventFlowAdapter and is used for the sticky
 * event stream.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 粘性事件流的Flow适配器，只把非空事件交给下游收集器
 */
class UnsafeFlowAdapter(private val flow: Flow<Any>) : Flow<Any> {
    /**
     * Collection ends only when the wrapped flow completes or the calling coroutine is cancelled.
     */
    override suspend fun collect(collector: FlowCollector<Any>) {
        @Suppress("UNCHECKED_CAST")
        flow.collect(NonNullCollector(collector))
    }
}
