package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Differs from PutSettingLambda2 to 5 only in the key factory and value type used.
 */
class PutSettingLambda(
    private val actualKey: String,
    private val value: Any
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // value is typed Any; the cast to the key type throws if it does not match.
        prefs[stringPreferencesKey(actualKey)] = value as String
    }
}
