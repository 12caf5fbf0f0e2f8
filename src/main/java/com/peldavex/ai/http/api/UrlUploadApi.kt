package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Request for "common_api/urlUpload": the server fetches the image at [url] (a generated image)
 * and stores it like an uploaded one. The answer is read as [UpdateImageApi.Bean].
 */
class UrlUploadApi : IRequestApi {

    override fun getApi(): String {
        return "common_api/urlUpload"
    }

    var url: String? = null
}
