/*
 * Wraps a downstream collector and passes on only the non-null values.
 */
package com.peldavex.ai.state.event

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector 实现：处理非空过滤
 */
class NonNullCollector<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // Nulls are skipped silently, so downstream never sees them.
        if (value != null) {
            downstream.emit(value)
        }
    }
}
