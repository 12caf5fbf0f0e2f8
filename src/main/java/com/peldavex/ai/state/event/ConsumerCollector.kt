/*
 * Adapts a plain callback into a FlowCollector so that flow values reach it.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

/**
 * 消费者收集器，用于处理事件
 * 实现FlowCollector接口，将收集到的事件传递给事件处理函数
 */
class ConsumerCollector(private val onEvent: (Any) -> Unit) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Runs in the emitting coroutine, so an exception thrown here propagates out of the
        // collect call.
        onEvent(value)
    }
}
