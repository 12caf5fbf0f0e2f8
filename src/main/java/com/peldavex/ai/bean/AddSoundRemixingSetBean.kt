package com.peldavex.ai.bean

/**
 * One slider row of the mix panel: type "0" is the pitch slider (-5..5), type "1" the speed
 * slider (value is the multiplier as text, for example "1.2"). A null value means the default.
 */
data class AddSoundRemixingSetBean(
    var type: String,
    var value: String? = null
)
