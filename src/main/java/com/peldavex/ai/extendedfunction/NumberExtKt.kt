package com.peldavex.ai.extendedfunction

/**
 * A number keeps its integer part; text is trimmed and parsed ("12" gives 12, "12.9" gives 12).
 * Null, empty or non-numeric values give default.
 */
fun Any?.toIntOrDefault(default: Int = 0): Int {
    return when (this) {
        null -> default
        is Number -> toInt()
        else -> toString().trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() } ?: default
    }
}

/** Null gives default. */
fun Int?.orDefault(default: Int = 0): Int = this ?: default

/** Null gives 0. */
fun Int?.orZero(): Int = this ?: 0
