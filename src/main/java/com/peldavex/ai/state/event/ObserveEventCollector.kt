/*
 * Collects FlowEventBus.events through ObserveEventFlow into a TypedConsumerCollector built from
 * onEvent.
 */
package com.peldavex.ai.state.event

class ObserveEventCollector(private val onEvent: (Any) -> Unit) {
    suspend fun collect() {
        ObserveEventFlow(FlowEventBus.events)
            .collect(
                TypedConsumerCollector(onEvent)
            )
    }
}
