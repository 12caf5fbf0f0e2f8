/*
 * Requests plot/getBgMusics. Bean holds the music list and its type names, and Data is Parcelable
 * so one entry can be put in an Intent or Bundle.
 */
package com.peldavex.ai.http.api

import android.os.Parcelable

import com.hjq.http.config.IRequestApi

import kotlinx.parcelize.Parcelize

class PlotGetBgMusicsApi:IRequestApi {
	data class Bean(
    var data_list : List<Data>? = emptyList(),
    var types : List<String>? = emptyList())

	@Parcelize
	data class Data(
    var id : Int? = 0,
    var name : String? = "",
    var type : String? = "",
    var use_url : String? = "") : Parcelable

	override fun getApi(): String {
			return "plot/getBgMusics"
	}
}
