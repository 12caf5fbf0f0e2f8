/*
 * Describes the request for the current user's plot list and the shape of its reply: getApi
 * supplies the relative endpoint path, and the nested data classes nest Bean to Data to
 * UserSetting. Each field is nullable with a default, so callers must handle null.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class MyPlotListApi : IRequestApi {

    /**
     * The request library combines this relative path with its configured base address.
     */
    override fun getApi(): String {
        return "plot/myPlotList"
    }

    /**
     * Top-level reply body. Because every constructor parameter has a default, Kotlin also
     * generates a no-argument constructor, so fields absent from the reply keep their defaults.
     */
    data class Bean(
        var ai_number: Int? = 0,
        var count: Int? = 0,
        var data_list: List<Data>? = listOf()
    )

    /**
     * One plot in data_list. The counts friends_num and unlock_count are typed as String, unlike
     * the Int counters, so any arithmetic needs parsing first.
     */
    data class Data(
        var bg_image: String? = "",
        var bg_image_base: String? = "",
        var bg_image_id: Int? = 0,
        var character_settings: String? = "",
        var comment_num: Int? = 0,
        var create_time: String? = "",
        var create_user: Int? = 0,
        var followed_num: Int? = 0,
        var global_background: String? = "",
        var id: Int? = 0,
        var im_user_id: String? = "",
        var introduction: String? = "",
        var mark: Int? = 0,
        var narration_timbre_id: String? = "",
        var open_remark: String? = "",
        var open_remark_ai_id: Int? = 0,
        var status: String? = "",
        var title: String? = "",
        var unlock_use_love_num: Int? = 0,
        var update_time: String? = "",
        var user_role: String? = "",
        var friends_num: String? = "", //朋友数
        var unlock_count: String? = "", //解锁数
        var status_cn: String? = "",
        var user_settings: List<UserSetting>? = listOf()
    )

    /**
     * One entry of a plot's user_settings list.
     */
    data class UserSetting(
        var detail_setting: String? = "",
        var identity: String? = "",
        var name: String? = "",
        var nickname: String? = "",
        var other_setting: String? = ""
    )
}
