package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Differs from PutSettingLambda2 to 5 only in the PreferencesKeys factory used.
 */
class PutSettingLambda(
    private val actualKey: String,
    private val value: Any
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // value is typed Any, so nothing here checks it against the key.
        prefs.o(PreferencesKeys.g(actualKey), value)
    }
}
