/*
 * Builds an explicit Intent for the reified Activity type, copies the String and Int pairs into
 * its extras, and starts the Activity.
 */
package com.peldavex.ai.extendedfunction

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * 启动指定 Activity，可传递 String、Int 类型的参数
 */
inline fun <reified T : Activity> Context.startActivityWithParams(vararg params: Pair<String, Any>) {
    val intent = Intent(this, T::class.java).apply {
        for ((key, value) in params) {
            // Values of any other type are skipped without error.
            when (value) {
                is String -> putExtra(key, value)
                is Int -> putExtra(key, value)
            }
        }
    }
    startActivity(intent)
}
