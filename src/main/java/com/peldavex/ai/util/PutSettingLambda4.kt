package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

class PutSettingLambda4(
    private val actualKey: String,
    private val value: Any
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // Same as PutSettingLambda except the key comes from PreferencesKeys.d.
        prefs.o(PreferencesKeys.d(actualKey), value)
    }
}
