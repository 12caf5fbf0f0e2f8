package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/** Removes every key in [allUserKeys] from the preferences being edited. */
class ClearAllUsersLambda(
    private val allUserKeys: Set<String>
) : suspend (MutablePreferences) -> Unit {
    /**
     * An empty key set leaves the preferences unchanged; each key is removed independently.
     */
    override suspend fun invoke(prefs: MutablePreferences) {
        allUserKeys.forEach { key ->
            prefs.remove(stringPreferencesKey(key))
        }
    }
}
