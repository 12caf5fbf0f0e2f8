package com.peldavex.ai.bean

/**
 * Every field has a default, so the bean can be built with no arguments.
 */
data class FullImageDialogInfoBean(
    var type: Int = 0,
    var image: String = "",
    var isLoading: Boolean = false,
    var time: Long = 0L,
)
