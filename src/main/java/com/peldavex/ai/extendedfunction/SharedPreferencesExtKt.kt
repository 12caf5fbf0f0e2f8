/*
 * Runs a batch of edits on one editor and then commits them asynchronously with apply.
 */
package com.peldavex.ai.extendedfunction

import android.content.SharedPreferences

inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = edit()
    editor.action()
    editor.apply()
}
