/*
 * Reads and writes primitive values in one SharedPreferences file through a process-wide
 * singleton. The file is opened on first use through the application context, and each write goes
 * through its own editor finished with apply. get and put choose the typed accessor from the
 * runtime type of the value passed in.
 */
package com.peldavex.ai.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SPUtils private constructor(context: Context, spName: String = "default_sp") {

    /**
     * Lazy, so getSharedPreferences runs on the first read or write rather than at construction;
     * the lambda keeps the constructor's context until then.
     */
    private val prefs: Lazy<SharedPreferences> = lazy {
        openSharedPreferences(context, spName)
    }

    companion object {
        @Volatile
        private var instance: SPUtils? = null

        private fun openSharedPreferences(context: Context, spName: String): SharedPreferences {
            // Mode 0 is MODE_PRIVATE.
            return context.applicationContext.getSharedPreferences(spName, 0)
        }

        /**
         * Returns a singleton instance
         */
        fun getInstance(context: Context, spName: String = "default_sp"): SPUtils {
            // Double-checked locking on the volatile field; once an instance exists, later calls
            // return it and their context and spName are not used.
            return instance ?: synchronized(this) {
                instance ?: SPUtils(context, spName).also { instance = it }
            }
        }
    }

    /**
     * Clear shared preferences
     */
    @SuppressLint("CommitPrefEdits")
    fun clear() {
        val editor: SharedPreferences.Editor = getPreferences().edit()
        editor.clear()//清空
        editor.apply()
    }

    /**
     * 判断SP中是否存在项
     *
     * @return boolean
     */
    fun contains2(key: String): Boolean {
        return getPreferences().contains(key)
    }


    /**
     * @param key          String
     * @param defaultvalue Any
     * @return Any
     */
    operator fun <T> get(key: String, defaultvalue: T): T {
        // The default's runtime type picks the accessor, so get("count", 0) reads an Int; a
        // default of any other type, or null, is returned without reading. SharedPreferences
        // throws ClassCastException when the stored value has another type, such as a Long read
        // with an Int default.
        val value =
            when (defaultvalue) {
                is String -> getPreferences().getString(key, defaultvalue)
                is Int -> getPreferences().getInt(key, defaultvalue)
                is Long -> getPreferences().getLong(key, defaultvalue)
                is Float -> getPreferences().getFloat(key, defaultvalue)
                is Boolean -> getPreferences().getBoolean(key, defaultvalue)
                else -> defaultvalue
            } as T
        return value
    }

    private fun getPreferences(): SharedPreferences {
        return prefs.value
    }


    /**
     * @param key String
     * @param obj Any
     */
    @SuppressLint("CommitPrefEdits")
    fun put(key: String, obj: Any?) {
        // Only String, Int, Long, Float and Boolean are written; null removes the key, and any
        // other type such as Double is ignored without error.
        if (obj is String) {
            val editor: SharedPreferences.Editor =
                getPreferences().edit()
            editor.putString(key, obj)
            editor.apply()
        } else if (obj is Int) {
            val editor: SharedPreferences.Editor =
                getPreferences().edit()
            editor.putInt(key, obj)
            editor.apply()
        } else if (obj is Long) {
            val editor: SharedPreferences.Editor =
                getPreferences().edit()
            editor.putLong(key, obj)
            editor.apply()
        } else if (obj is Float) {
            val editor: SharedPreferences.Editor =
                getPreferences().edit()
            editor.putFloat(key, obj)
            editor.apply()
        } else if (obj is Boolean) {
            val editor: SharedPreferences.Editor =
                getPreferences().edit()
            editor.putBoolean(key, obj)
            editor.apply()
        } else if (obj == null) {
            val editor: SharedPreferences.Editor =
                getPreferences().edit()
            editor.remove(key)
            editor.apply()
        }
    }

    /**
     * remove(key)
     *
     * @param key String
     */
    @SuppressLint("CommitPrefEdits")
    fun remove(key: String) {
        val editor: SharedPreferences.Editor = getPreferences().edit()
        editor.remove(key)
        editor.apply()
    }
}
