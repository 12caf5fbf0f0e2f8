/*
 * Describes the request that edits an existing plot at plot/update, sent as a JSON body. It
 * carries the same fields as the create request plus id. Its chapters reuse
 * PlotCreateApi.RequestBean, so a change to that chapter class changes both requests. Setters fill
 * the private fields and return the same instance for chaining.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class PlotUpdateApi:IRequestApi,IRequestType {

    private var ai_ids: String? = null
    private var bg_image:String? = null
    private var bg_image_id:String? = null
    /**
     * Starts as an empty list while every other field starts as null. setChapters keeps the
     * caller's list reference, and passing null replaces the empty list.
     */
    private var chapters: ArrayList<PlotCreateApi.RequestBean>? = ArrayList()
    private  var global_background:String? = null
    /**
     * The only field this request has beyond the create request; it names which plot is changed
     * and is set only through setId.
     */
    private  var id:String? = null
    private  var identity: String? = null
    private  var introduction:String? = null
    private  var narration_timbre_id:String? = null
    private  var nickname:String? = null
    private  var open_remark:String? = null
    private  var open_remark_ai_id: String? = null
    private  var title: String? = null

    fun setAiIds(ai_ids: String?): PlotUpdateApi {
        this.ai_ids = ai_ids
        return this
    }

    fun setBgImage(bg_image: String?): PlotUpdateApi {
        this.bg_image = bg_image
        return this
    }

    fun setBgImageId(bg_image_id: String?): PlotUpdateApi {
        this.bg_image_id = bg_image_id
        return this
    }

    fun setChapters(chapters: ArrayList<PlotCreateApi.RequestBean>?): PlotUpdateApi {
        this.chapters = chapters
        return this
    }

    fun setGlobalBackground(global_background: String?): PlotUpdateApi {
        this.global_background = global_background
        return this
    }

    fun setId(id: String?): PlotUpdateApi {
        this.id = id
        return this
    }

    fun setIdentity(identity: String?): PlotUpdateApi {
        this.identity = identity
        return this
    }

    fun setIntroduction(introduction: String?): PlotUpdateApi {
        this.introduction = introduction
        return this
    }

    fun setNarrationTimbreId(narration_timbre_id: String?): PlotUpdateApi {
        this.narration_timbre_id = narration_timbre_id
        return this
    }

    fun setNickname(nickname: String?): PlotUpdateApi {
        this.nickname = nickname
        return this
    }

    fun setOpenRemark(open_remark: String?): PlotUpdateApi {
        this.open_remark = open_remark
        return this
    }

    fun setOpenRemarkAiId(open_remark_ai_id: String?): PlotUpdateApi {
        this.open_remark_ai_id = open_remark_ai_id
        return this
    }

    fun setTitle(title: String?): PlotUpdateApi {
        this.title = title
        return this
    }


    /**
     * A JSON body lets the chapters list go out as nested objects; the report request, by
     * contrast, uses a form body.
     */
    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.JSON
    }

    override fun getApi(): String {
        return "plot/update"
    }
}
