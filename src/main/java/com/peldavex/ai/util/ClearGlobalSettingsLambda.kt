/*
 * Removes every entry from the preferences being edited, whatever its key.
 */
package com.peldavex.ai.util

import androidx.datastore.preferences.core.MutablePreferences

class ClearGlobalSettingsLambda : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs.clear()
    }
}
