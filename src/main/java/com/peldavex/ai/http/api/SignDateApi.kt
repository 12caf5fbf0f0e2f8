/*
 * Fetches check-in data from sign/date into Bean, whose defaults (0, "0", empty list) fill any
 * keys the reply leaves out.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class SignDateApi : IRequestApi {
    override fun getApi(): String {
        return "sign/date"
    }

    data class Bean(
        var able_sign: Int? = 0,
        var get_num: String? = "0",
        var data: List<String>? = emptyList()
    )
}
