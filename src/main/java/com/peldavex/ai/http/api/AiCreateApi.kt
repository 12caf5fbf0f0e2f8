package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.peldavex.ai.bean.TimberWeightsBean

/**
 * Request for "ai/create": a new agent from the create form, sent as a form body. Each private
 * field's name is a body key; the camelCase properties set them. A mixed voice goes as pitch,
 * speed and timber_weights (JSON text of the list), a single voice as timbre_id.
 */
open class AiCreateApi : IRequestApi {

    override fun getApi(): String {
        return "ai/create"
    }

    var nickname: String? = null
    var sex: String? = null
    var introduction: String? = null
    private var open_remark: String? = null
    var pitch: String? = null
    var speed: String? = null
    private var timber_weights: List<TimberWeightsBean>? = null
    private var timbre_id: String? = null
    private var head_image_base: String? = null
    private var bg_image_base: String? = null
    private var head_image_id: String? = null
    private var bg_image_id: String? = null
    private var image_desc: String? = null
    private var painting_style: String? = null
    var settings: String? = null
    private var tag_ids: String? = null
    var tags: String? = null
    private var role_tags: String? = null
    private var role_tag_ids: String? = null
    private var auth_status: String? = null
    private var timber_model: String? = null

    var openRemark: String?
        get() = open_remark
        set(value) { open_remark = value }

    var timberWeights: List<TimberWeightsBean>?
        get() = timber_weights
        set(value) { timber_weights = value }

    var timbreId: String?
        get() = timbre_id
        set(value) { timbre_id = value }

    var headImageBase: String?
        get() = head_image_base
        set(value) { head_image_base = value }

    var bgImageBase: String?
        get() = bg_image_base
        set(value) { bg_image_base = value }

    var headImageId: String?
        get() = head_image_id
        set(value) { head_image_id = value }

    var bgImageId: String?
        get() = bg_image_id
        set(value) { bg_image_id = value }

    var imageDescription: String?
        get() = image_desc
        set(value) { image_desc = value }

    var paintingStyle: String?
        get() = painting_style
        set(value) { painting_style = value }

    var tagIds: String?
        get() = tag_ids
        set(value) { tag_ids = value }

    var roleTags: String?
        get() = role_tags
        set(value) { role_tags = value }

    var roleTagIds: String?
        get() = role_tag_ids
        set(value) { role_tag_ids = value }

    var authStatus: String?
        get() = auth_status
        set(value) { auth_status = value }

    var timberModel: String?
        get() = timber_model
        set(value) { timber_model = value }

    /**
     * The agent created or updated; callers only check the result code and message.
     */
    data class Bean(
        var id: String? = null
    )
}
