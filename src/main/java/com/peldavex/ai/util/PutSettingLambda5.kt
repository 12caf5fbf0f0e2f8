/*
 * Stores value as a boolean under a boolean preference key named actualKey during a preferences
 * edit.
 */
package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

class PutSettingLambda5(
    private val actualKey: String,
    private val value: Any
) : suspend (MutablePreferences) -> Unit {
    /**
     * A boxed Boolean passes the cast; a String such as "true" throws before anything is written.
     */
    override suspend fun invoke(prefs: MutablePreferences) {
        // Same as PutSettingLambda except the key comes from booleanPreferencesKey.
        prefs[booleanPreferencesKey(actualKey)] = value as Boolean
    }
}
