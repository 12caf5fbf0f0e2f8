/*
 * Collects FlowEventBus.stickyEvents through ObserveStickyFilterFlow into an ObserveStickyEmitter
 * that calls onEvent.
 */
package com.peldavex.ai.state.event

class ObserveStickyCollector(private val onEvent: (Any) -> Unit) {
    suspend fun collect() {
        ObserveStickyFilterFlow(FlowEventBus.stickyEvents)
            .collect(
                ObserveStickyEmitter(onEvent)
            )
    }
}
