/*
 * Suspends while collecting the bus's sticky events, handing each non-null one to the callback.
 */
package com.peldavex.ai.state.event

/**
 * 挂起函数：收集粘性事件流
 * @param onStickyEvent 粘性事件回调
 */
suspend fun FlowEventBus.collectStickyEventsCoroutine(onStickyEvent: (Any) -> Unit) {
    UnsafeFlowAdapter(stickyEvents).collect(
        ConsumerCollector(onStickyEvent)
    )
}
