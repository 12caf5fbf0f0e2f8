/*
 * Describes a report request sent to plot/userReport as a form body rather than JSON, which fits
 * its six flat string fields. Chained setters fill the private fields and return the same
 * instance.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class PlotUserReportApi: IRequestApi,IRequestType {

    private var chat_type:String? = null
    private var content:String? = null
    private var id:String? = null
    /**
     * Both image fields are single strings, so a caller with several images must join them into
     * one value before calling the setter; the format for joining them is not defined here.
     */
    private var image_ids:String? = null
    private var image_urls:String? = null
    private var report_type:String? = null

    fun setChatType(chat_type: String?): PlotUserReportApi {
        this.chat_type = chat_type
        return this
    }

    fun setContent(content: String?): PlotUserReportApi {
        this.content = content
        return this
    }

    fun setId(id: String?): PlotUserReportApi {
        this.id = id
        return this
    }

    fun setImageIds(image_ids: String?): PlotUserReportApi {
        this.image_ids = image_ids
        return this
    }

    fun setImageUrls(image_urls: String?): PlotUserReportApi {
        this.image_urls = image_urls
        return this
    }

    fun setReportType(report_type: String?): PlotUserReportApi {
        this.report_type = report_type
        return this
    }


    override fun getApi(): String {
        return "plot/userReport"
    }

    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.FORM
    }
}
