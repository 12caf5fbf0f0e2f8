/*
 * Turns each preferences snapshot into the set of stored key names that start with prefix and
 * passes that set downstream, once per snapshot.
 */
package com.peldavex.ai.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/** Emits the names of all stored keys that start with [prefix]. */
class ClearUserDataCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val prefix: String
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val keys = value.asMap().keys.map { key ->
            key.name
        }
        // When no key matches, an empty set is still emitted.
        val filtered = keys.filter { key ->
            key.startsWith(prefix)
        }.toSet()
        downstream.emit(filtered)
    }
}
