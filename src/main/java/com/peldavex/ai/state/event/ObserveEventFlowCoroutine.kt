package com.peldavex.ai.state.event

/**
 * 【协程级订阅】挂起函数（需在协程中调用）
 * 适用于需要手动控制订阅时机的场景
 *
 * @param onEvent 事件回调
 */
suspend fun ObserveEventFlowCoroutine(onEvent: (Any) -> Unit) {
    // Suspends until FlowEventBus.events completes or this coroutine is cancelled.
    ObserveEventFlowAdapter(FlowEventBus.events).collect(ConsumerCollector(onEvent))
}
