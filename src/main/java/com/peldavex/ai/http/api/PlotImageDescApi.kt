/*
 * Requests plot/imageDesc; Bean holds the returned image_desc text.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class PlotImageDescApi:IRequestApi {
	data class Bean(
    var image_desc : String? = "")
	override fun getApi(): String {
			return "plot/imageDesc"
	}
}
