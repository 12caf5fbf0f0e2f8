package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Request for "user/feedback". images and image_ids are the comma-joined urls and ids of the
 * pictures uploaded before, in the same order; both are empty without pictures.
 */
class FeedbackApi : IRequestApi {

    override fun getApi(): String {
        return "user/feedback"
    }

    private var content: String? = null
    private var contact: String? = null
    private var images: String? = null
    private var image_ids: String? = null

    fun content(content: String?): FeedbackApi {
        this.content = content
        return this
    }

    fun contact(contact: String?): FeedbackApi {
        this.contact = contact
        return this
    }

    fun images(images: String?): FeedbackApi {
        this.images = images
        return this
    }

    fun imageIds(imageIds: String?): FeedbackApi {
        this.image_ids = imageIds
        return this
    }
}
