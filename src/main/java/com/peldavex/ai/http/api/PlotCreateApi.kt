/*
 * Describes the request that creates a plot. A caller chains the setters to fill the private
 * fields, then hands the object to the com.hjq.http request library. The library sends it to the
 * path from getApi with the JSON body that getBodyType selects. No getters exist, so nothing in
 * this class reads the fields back. RequestBean describes one chapter and is reused by the update
 * request. Every setter returns the same instance, so a later call on one object replaces the
 * earlier value.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class PlotCreateApi : IRequestApi,IRequestType {

    /**
     * One entry of the chapters list. Every field starts as an empty string rather than null, and
     * is_show_ending and sort are carried as strings too.
     */
    data class RequestBean(
        var bg_image:String? = "",
        var bg_image_id:String? = "",
        var bg_music_id:String? = "",
        var content:String? = "",
        var ending:String? = "",
        var is_show_ending:String? = "",
        var sort:String? = "",
        var title:String? = ""
    )

    private var ai_ids:String? = null
    private var bg_image:String? = null
    private var bg_image_id:String? = null
    private var global_background:String? = null
    private  var identity:String? = null
    private  var introduction:String?= null
    private  var narration_timbre_id:String?= null
    private  var nickname:String?= null
    private  var open_remark:String?= null
    private  var open_remark_ai_id:String?= null
    private  var title:String?= null
    /**
     * Unlike the other fields this starts as an empty list, not null. setChapters stores the given
     * list itself, so later changes the caller makes to that list still apply, and passing null
     * clears it.
     */
    private var chapters:ArrayList<RequestBean>? = ArrayList()

    fun setAiIds(ai_ids: String?): PlotCreateApi {
        this.ai_ids = ai_ids
        return this
    }

    fun setBgImage(bg_image: String?): PlotCreateApi {
        this.bg_image = bg_image
        return this
    }

    fun setBgImageId(bg_image_id: String?): PlotCreateApi {
        this.bg_image_id = bg_image_id
        return this
    }

    fun setChapters(chapters: ArrayList<RequestBean>?): PlotCreateApi {
        this.chapters = chapters
        return this
    }

    fun setGlobalBackground(global_background: String?): PlotCreateApi {
        this.global_background = global_background
        return this
    }

    fun setIdentity(identity: String?): PlotCreateApi {
        this.identity = identity
        return this
    }

    fun setIntroduction(introduction: String?): PlotCreateApi {
        this.introduction = introduction
        return this
    }

    fun setNarrationTimbreId(narration_timbre_id: String?): PlotCreateApi {
        this.narration_timbre_id = narration_timbre_id
        return this
    }

    fun setNickname(nickname: String?): PlotCreateApi {
        this.nickname = nickname
        return this
    }

    fun setOpenRemark(open_remark: String?): PlotCreateApi {
        this.open_remark = open_remark
        return this
    }

    fun setOpenRemarkAiId(open_remark_ai_id: String?): PlotCreateApi {
        this.open_remark_ai_id = open_remark_ai_id
        return this
    }

    fun setTitle(title: String?): PlotCreateApi {
        this.title = title
        return this
    }

    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.JSON
    }

    override fun getApi(): String {
        return "plot/create"
    }
}
