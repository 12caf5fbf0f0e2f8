package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Opens an AI character's card; the app keeps the answer locally (SaveDataHelper.saveAiCard).
 */
class AiCardOpenApi : IRequestApi {
    override fun getApi(): String {
        return "ai/cardOpen"
    }

    class Bean
}
