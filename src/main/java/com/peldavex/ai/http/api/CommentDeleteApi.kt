package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes a comment (with its replies when it is a first-level one). The answer carries no data.
 */
class CommentDeleteApi : IRequestApi {
    override fun getApi(): String {
        return "comment/delete"
    }

    var id: String? = null
}
