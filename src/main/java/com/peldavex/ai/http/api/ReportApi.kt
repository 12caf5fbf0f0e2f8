/*
 * Builds a user report against an AI chat, sent to ai/userReport. It can include images and the
 * reported IM user. Each setter stores one value and returns the same instance, so calls chain in
 * any order, and any field never set stays null. Unlike the recharge requests, this body is
 * form-encoded.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestBodyStrategy
import com.hjq.http.config.IRequestType
import com.hjq.http.model.RequestBodyType

class ReportApi : IRequestApi, IRequestType {
    private var ai_id: String? = null
    private var chat_type: String? = null
    private var content: String? = null
    /**
     * Image ids and URLs are plain strings, so several images must be passed in as one string.
     */
    private var image_ids: String? = null
    private var image_urls: String? = null
    private var report_type: String? = null
    private var reported_im_user_id: String? = null

    fun setAiId(ai_id: String?): ReportApi {
        this.ai_id = ai_id
        return this
    }

    fun setChatType(chat_type: String?): ReportApi {
        this.chat_type = chat_type
        return this
    }

    fun setContent(content: String?): ReportApi {
        this.content = content
        return this
    }

    fun setImageIds(image_ids: String?): ReportApi {
        this.image_ids = image_ids
        return this
    }

    fun setImageUrls(image_urls: String?): ReportApi {
        this.image_urls = image_urls
        return this
    }

    fun setReportType(report_type: String?): ReportApi {
        this.report_type = report_type
        return this
    }

    fun setReportedImUserId(reported_im_user_id: String?): ReportApi {
        this.reported_im_user_id = reported_im_user_id
        return this
    }

    /**
     * With FORM, the fields go out as key-value pairs rather than as a JSON object.
     */
    override fun getBodyType(): IRequestBodyStrategy {
        return RequestBodyType.FORM
    }

    override fun getApi(): String {
        return "ai/userReport"
    }
}
