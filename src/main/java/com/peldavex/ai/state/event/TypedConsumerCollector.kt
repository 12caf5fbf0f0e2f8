/*
 * Casts each collected value to T and hands it to a typed callback.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

/**
 * 类型化消费者收集器，用于处理特定类型的事件
 * 实现FlowCollector接口，将收集到的事件转换为指定类型后传递给事件处理函数
 */
class TypedConsumerCollector<T : Any>(private val onEvent: (T) -> Unit) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // With T erased, a value of the wrong type surfaces as a ClassCastException when the
        // callback is invoked.
        @Suppress("UNCHECKED_CAST")
        onEvent(value as T)
    }
}
