package com.peldavex.ai.sse

/**
 * The voice settings of an AI character that a speech stream needs.
 */
data class AiInfo(
    var timbre_id: String? = null,
)
