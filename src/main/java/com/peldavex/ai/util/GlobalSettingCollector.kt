/*
 * Emits the boolean stored under key for each preferences snapshot, or defaultValue when the key
 * is absent.
 */
package com.peldavex.ai.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GlobalSettingCollector(
    private val downstream: FlowCollector<Boolean>,
    private val key: Preferences.Key<Boolean>,
    private val defaultValue: Boolean
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A stored false passes through unchanged; only a missing key falls back to the default.
        downstream.emit(value[key] ?: defaultValue)
    }
}
