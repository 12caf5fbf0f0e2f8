package com.peldavex.ai.util

/**
 * Clamping of list positions.
 */
object MathUtils {

    /** [value] moved into [range] (its first or last value when outside). */
    fun coerceInRange(value: Int, range: IntRange): Int {
        return value.coerceIn(range)
    }

    /** [value] as a position among [count] slots, 0..count (count itself means "at the end"). */
    fun coerceToCount(value: Int, count: Int): Int {
        return value.coerceIn(0, count.coerceAtLeast(0))
    }
}
