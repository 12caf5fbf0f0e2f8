/*
 * Drops null values and forwards every other value downstream, cast to T.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

/**
 * 过滤收集器
 * 实现FlowCollector接口，丢弃空事件，其余事件转换为 T 后发送到下游收集器
 */
class FilterIsInstanceCollector<T : Any>(
    private val downstream: FlowCollector<T>
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (value != null) {
            // T is erased, so this cast checks nothing, and a mismatched value fails only where
            // downstream uses it as T.
            downstream.emit(value as T)
        }
    }
}
