/*
 * Sends "plot/unFollow" with the plot id that the chainable setId stores in the field id.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Stops following a plot (story).
 */
class PlotUnFollowApi : IRequestApi {
    private var id: String? = null

    fun setId(id: String?): PlotUnFollowApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "plot/unFollow"
    }
}
