/*
 * Mutable data holder with defaults: an int type, an image URL, a loading flag and a millisecond
 * timestamp.
 */
package com.peldavex.ai.bean

data class FullImageDialogInfoBean(
    var typeValue: Int = 0,
    var imageUrl: String = "",
    var isLoading: Boolean = false,
    var timeMillis: Long = 0L,
)
