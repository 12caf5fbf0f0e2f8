/*
 * Parcelable holder of timbre id, voice id and weight, kept as nullable strings defaulting to
 * empty, with @Parcelize generating the parcel code.
 */
package com.peldavex.ai.bean

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class TimberWeightsBean(
    var timbre_id: String? = "",
    var voice_id: String? = "",
    var weight: String? = ""
) : Parcelable
