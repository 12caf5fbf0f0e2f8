/*
 * Describes a single request to the "plot/info" endpoint and the shape of its reply. A caller
 * creates a PlotInfoApi and sets the plot id and IM user id through chained setters. Through the
 * IRequestApi interface it exposes only the path from getApi. The nested data classes model the
 * reply: Bean is a plot that holds lists of Ai, Chapter and UserSetting objects.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class PlotInfoApi: IRequestApi {

    /**
     * Both values stay null until their setter is called, and the shown code writes them nowhere
     * else.
     */
    private var id: String?= null
    private var im_user_id: String?= null

    /**
     * The path is fixed and does not depend on id or im_user_id.
     */
    override fun getApi(): String {
        return "plot/info"
    }

    /**
     * Stores the value as given, null included, and returns the same instance so calls chain, e.g.
     * PlotInfoApi().setId("7").setImUserId("u1").
     */
    fun setId(id: String?): PlotInfoApi {
        this.id = id
        return this
    }

    /**
     * Works the same way as setId: passing null clears the value, and the same instance comes
     * back.
     */
    fun setImUserId(im_user_id: String?): PlotInfoApi {
        this.im_user_id = im_user_id
        return this
    }

    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor whose
     * object holds these defaults. Number-like fields such as id, bg_image_id and
     * unlock_use_love_num are Strings defaulting to "0", while is_follow, mark and status are Ints
     * defaulting to 0.
     */
    data class Bean(var ai_list: List<Ai>?= listOf(),
                    var bg_image: String?= "",
                    var bg_image_base: String?= "",
                    var bg_image_id: String?= "0",
                    var chapters: List<Chapter>?= listOf(),
                    var character_settings: String?= "",
                    var create_time: String?= "",
                    var create_user: String?= "",
                    var create_user_im_user_id: String?= "",
                    var global_background: String?= "",
                    var id: String?= "0",
                    var im_user_id: String?= "",
                    var introduction: String?= "",
                    var is_follow: Int?= 0,
                    var mark: Int?= 0,
                    var narration_timbre_id: String?= "",
                    var open_remark: String?= "",
                    var open_remark_ai_id: String?= "",
                    var status: Int?= 0,
                    var title: String?= "",
                    var unlock_use_love_num: String?= "0",
                    var update_time: String?= "",
                    var user_role: String?= "",
                    var comment_num: String?= "",
                    var followed_num: String?= "",
                    var user_settings: List<UserSetting>?= listOf())

    /**
     * One entry of Bean.ai_list. Unlike Bean, its id and bg_image_id are Ints, so comparing them
     * with Bean's String fields needs a conversion. fail_reason is typed Any and defaults to a
     * fresh Any() instance, not null.
     */
    data class Ai(var auth_status: String?= "",
                  var bg_image: String?= "",
                  var bg_image_id: Int?= 0,
                  var chat_use_num: Int?= 0,
                  var code: String?= "",
                  var comment_num: Int?= 0,
                  var create_time: String?= "",
                  var create_user: Int?= 0,
                  var fail_reason: Any?= Any(),
                  var follow_num: Int?= 0,
                  var followed_num: Int?= 0,
                  var friends_num: Int?= 0,
                  var head_image: String?= "",
                  var head_image_id: Int?= 0,
                  var id: Int?= 0,
                  var im_user_id: String?= "",
                  var image_desc: String?= "",
                  var introduction: String?= "",
                  var is_show_settings: String?= "",
                  var nickname: String?= "",
                  var open_remark: String?= "",
                  var painting_style: String?= "",
                  var settings: String?= "",
                  var sex: String?= "",
                  var status: String?= "",
                  var tags: String?= "",
                  var timbre_id: Int?= 0,
                  var update_time: String?= "",
                  var voice_use_num: Int?= 0)

    /**
     * One entry of Bean.user_settings. All five fields are nullable Strings that default to empty.
     */
    data class UserSetting(var detail_setting: String?= "",
                           var identity: String?= "",
                           var name: String?= "",
                           var nickname: String?= "",
                           var other_setting: String?= "")

    /**
     * One entry of Bean.chapters. plot_id is an Int while Bean.id is a String, so matching them
     * needs a conversion. content and ending each have a separately stored show_ counterpart.
     */
    data class Chapter(var bg_image: String?= "",
                       var bg_image_base: String?= "",
                       var bg_image_id: Int?= 0,
                       var bg_music_id: Int?= 0,
                       var bg_music_url: String?= "",
                       var bg_music_name: String?= "",
                       var content: String?= "",
                       var show_content: String?= "",
                       var create_time: String?= "",
                       var create_user: Int?= 0,
                       var ending: String?= "",
                       var show_ending: String?= "",
                       var ending_settings: String?= "",
                       var id: Int?= 0,
                       var is_show_ending: Int?= 0,
                       var mark: Int?= 0,
                       var plot_id: Int?= 0,
                       var sort: Int?= 0,
                       var title: String?= "",
                       var update_time: String?= "")
}
