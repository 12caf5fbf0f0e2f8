/*
 * Mutable data holder pairing a sex string with a type string, both defaulting to empty.
 */
package com.peldavex.ai.bean

data class SexBean(
    var sex: String = "",
    var type: String = ""
)
