package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** Removes the current user's keys from the preferences being edited. */
class ClearCurrentUserLambda(
    private val userKeys: Set<String>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        // An empty key set changes nothing; only keys in userKeys are touched.
        userKeys.forEach { key ->
            prefs.remove(stringPreferencesKey(key))
        }
    }
}
