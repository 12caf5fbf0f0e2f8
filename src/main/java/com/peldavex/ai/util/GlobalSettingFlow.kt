package com.peldavex.ai.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the preferences flow to the boolean stored under [key], falling back to [defaultValue]. */
class GlobalSettingFlow(
    private val flow: Flow<Preferences>,
    private val key: Preferences.Key<Boolean>,
    private val defaultValue: Boolean
) : Flow<Boolean> {
    /**
     * Each collect call subscribes to the upstream flow anew, so nothing is shared between
     * collectors.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(GlobalSettingCollector(collector, key, defaultValue))
    }
}
