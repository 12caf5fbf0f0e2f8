/*
 * Describes the "ai/myAiList" request and the models its response is read into. AiMyList is the
 * request object: paging values are set through chained setters and getApi supplies the path. Bean
 * is the top-level result, and Data is one entry in its data_list. Data and TimberWeightsData
 * implement Parcelable by hand, and reading and writing only work together because writeToParcel
 * and CREATOR.createFromParcel handle the same fields in the same order, so any field added to one
 * must be added to the other at the same position.
 */
package com.peldavex.ai.http.api

import android.os.Parcel
import android.os.Parcelable
import com.hjq.http.config.IRequestApi

/**
 * Request object for the library's IRequestApi. The page and page_size values are only set through
 * the chained setters, and each setter returns this.
 */
class AiMyList : IRequestApi {



    /**
     * Returns a relative path with no leading slash.
     */
    override fun getApi(): String {
        return "ai/myAiList"
    }

    private var page: Int? = null //当前页，查询第几页
    private var page_size: Int? = null // 查询条数
    /**
     * Returns the same instance so calls can be chained, as in
     * AiMyList().setPage(1).setPageSize(20). Passing null clears the value.
     */
    fun setPage(page: Int?): AiMyList {
        this.page = page
        return this
    }
    /**
     * Also returns this for chaining. The value is stored as given, with no check for zero or
     * negative sizes.
     */
    fun setPageSize(page_size: Int?): AiMyList {
        this.page_size = page_size
        return this
    }


        /**
         * Top-level result, holding ai_number, count and the list of entries. Every parameter has
         * a default, so a Bean built with no arguments holds zeros and an empty list rather than
         * nulls.
         */
        data class Bean (
        var ai_number: Int? = 0,
        var count: Int? = 0,
        var data_list: List<Data>? = emptyList()
    )

    /**
     * One entry of the list. Most counts are kept as strings defaulting to "0", while
     * chat_use_num, voice_use_num, unRead and is_follow are Int. is_can_update_image is the only
     * non-nullable property. The three drafts* properties default to null rather than an empty
     * string.
     */
    data class Data (
        var bg_image: String? = "",
        var bg_image_original: String? = "",
        var chat_use_num: Int? = 0,
        var code: String? = "",
        var comment_num: String? = "0",
        var create_time: String? = "",
        var create_user: String? = "0",
        var fail_reason: String? = "",
        var follow_num: String? = "0",
        var followed_num: String? = "0",
        var message_num: String? = "0",
        var head_image: String? = "",
        var id: String? = "0",
        var im_user_id: String? = "",
        var introduction: String? = "",
        var nickname: String? = "",
        var open_remark: String? = "",
        var sex: String? = "",
        var status: String? = "",
        var tags: List<String>? = emptyList(),
        var timbre_id: String? = "",
        var update_time: String? = "",
        var voice_use_num: Int? = 0,
        var chatNumCheck: Boolean? = false,
        var voiceNumCheck: Boolean? = false,
        var painting_style: String? = "",
        var image_desc: String? = "",
        var bg_image_id: String? = "",
        var head_image_id: String? = "",
        var bg_image_base: String? = "",
        var head_image_base: String? = "",
        var settings: String? = "",
        var is_show_settings: String? = "",
        var auth_status: String? = "",
        var friends_num: String? = "",
        var is_ai_card_open: String? = "",
        var is_can_update_image: String = "",
        var status_cn: String? = "",
        var role_tags: List<UserGetRoleTagsApi.Data?>? = ArrayList(),
        var role_tags_collection: List<String>? = ArrayList(),
        var unRead: Int? = 0,
        var video_status: String? = "0",
        var video_url: String? = "",
        var video_id: String? = "",
        //0未关注，1已关注
        var is_follow: Int? = 0,
        var memory_total_slot: String? = "",
        var memory_used_slot: String? = "",
        var memory_perm_status: String? = "",
        var memory_perm_bought: String? = "",
        var memory_num: String? = "",
        var memory_num_limit: String? = "",
        var chat_model_id: String? = "",
        var chat_model_name: String? = "",
        var chat_model_short_name: String? = "",
        var speed: String? = "",
        var pitch: String? = "",
        var mix_timber_id: String? = "",
        var timber_model: String? = "",
        var timber_weights: List<TimberWeightsData?>? = ArrayList(),
        var promotion_status: String? = "",
        // 用户曝光进度
        var exposure_num_bought: String? = "0",
        var draftsImageUrl: String? = null,
        var draftsImageFile: String? = null,
        var draftsTimbreName: String? = null
    ) : Parcelable {
        // Returns 0 because the parcel carries only strings, ints and nested Parcelables, with no
        // file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        // Writes every property in declaration order. Nullable Int and Boolean values get a
        // presence flag first: chat_use_num = 5 writes 1 then 5, while null writes only 0.
        // createFromParcel reads the second int only when the flag is non-zero, so the two stay in
        // step.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(bg_image)
            dest.writeString(bg_image_original)
            if (chat_use_num == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(chat_use_num!!)
            }
            dest.writeString(code)
            dest.writeString(comment_num)
            dest.writeString(create_time)
            dest.writeString(create_user)
            dest.writeString(fail_reason)
            dest.writeString(follow_num)
            dest.writeString(followed_num)
            dest.writeString(message_num)
            dest.writeString(head_image)
            dest.writeString(id)
            dest.writeString(im_user_id)
            dest.writeString(introduction)
            dest.writeString(nickname)
            dest.writeString(open_remark)
            dest.writeString(sex)
            dest.writeString(status)
            // writeStringList accepts a null list, and createStringArrayList on the reading side
            // returns null for it, so a null tags list comes back as null rather than empty.
            dest.writeStringList(tags)
            dest.writeString(timbre_id)
            dest.writeString(update_time)
            if (voice_use_num == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(voice_use_num!!)
            }
            // A Boolean takes up to two ints. true writes 1,1; false writes 1,0; null writes a
            // single 0. That keeps all three states distinct on the way back.
            if (chatNumCheck == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (chatNumCheck == true) 1 else 0)
            }
            if (voiceNumCheck == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (voiceNumCheck == true) 1 else 0)
            }
            dest.writeString(painting_style)
            dest.writeString(image_desc)
            dest.writeString(bg_image_id)
            dest.writeString(head_image_id)
            dest.writeString(bg_image_base)
            dest.writeString(head_image_base)
            dest.writeString(settings)
            dest.writeString(is_show_settings)
            dest.writeString(auth_status)
            dest.writeString(friends_num)
            dest.writeString(is_ai_card_open)
            // is_can_update_image is non-nullable, so a string is always written here. The
            // matching read relies on that with !!.
            dest.writeString(is_can_update_image)
            dest.writeString(status_cn)
            // A nullable list of nullable Parcelables is written as a presence flag, then the
            // size, then a flag and body for each element. For example, [a, null] becomes 1, 2, 1,
            // <a's fields>, 0, and null elements keep their positions when read back.
            if (role_tags == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(role_tags!!.size)
                for (v in role_tags!!) {
                    if (v == null) {
                        dest.writeInt(0)
                    } else {
                        dest.writeInt(1)
                        // Delegates to the element's own writeToParcel. The reader must use
                        // UserGetRoleTagsApi.Data.CREATOR so the element's fields are consumed
                        // exactly.
                        v.writeToParcel(dest, flags)
                    }
                }
            }
            dest.writeStringList(role_tags_collection)
            if (unRead == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(unRead!!)
            }
            dest.writeString(video_status)
            dest.writeString(video_url)
            dest.writeString(video_id)
            if (is_follow == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(is_follow!!)
            }
            dest.writeString(memory_total_slot)
            dest.writeString(memory_used_slot)
            dest.writeString(memory_perm_status)
            dest.writeString(memory_perm_bought)
            dest.writeString(memory_num)
            dest.writeString(memory_num_limit)
            dest.writeString(chat_model_id)
            dest.writeString(chat_model_name)
            dest.writeString(chat_model_short_name)
            dest.writeString(speed)
            dest.writeString(pitch)
            dest.writeString(mix_timber_id)
            dest.writeString(timber_model)
            // Same layout as role_tags, with each element written by
            // TimberWeightsData.writeToParcel further down.
            if (timber_weights == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(timber_weights!!.size)
                for (v in timber_weights!!) {
                    if (v == null) {
                        dest.writeInt(0)
                    } else {
                        dest.writeInt(1)
                        v.writeToParcel(dest, flags)
                    }
                }
            }
            // The last five strings close the record. Any new property must be written after them
            // here and read after draftsTimbreName in createFromParcel.
            dest.writeString(promotion_status)
            dest.writeString(exposure_num_bought)
            dest.writeString(draftsImageUrl)
            dest.writeString(draftsImageFile)
            dest.writeString(draftsTimbreName)
        }

        // CREATOR is exposed as a static field through @JvmField because Android's Parcelable
        // mechanism looks up a static CREATOR on the class.
        companion object {

            @JvmField val CREATOR = object : Parcelable.Creator<Data> {
                // Reads each value into a local in the exact order writeToParcel wrote it, then
                // builds Data from those locals.
                override fun createFromParcel(parcel: Parcel): Data {
                    var bgImage = parcel.readString()
                    var bgImageOriginal = parcel.readString()
                    // The first readInt is the presence flag. The second is read only when the
                    // flag is non-zero, so a null value consumes one int and a present one
                    // consumes two.
                    var chatUseNum = if (parcel.readInt() == 0) null else parcel.readInt()
                    var code = parcel.readString()
                    var commentNum = parcel.readString()
                    var createTime = parcel.readString()
                    var createUser = parcel.readString()
                    var failReason = parcel.readString()
                    var followNum = parcel.readString()
                    var followedNum = parcel.readString()
                    var messageNum = parcel.readString()
                    var headImage = parcel.readString()
                    var id = parcel.readString()
                    var imUserId = parcel.readString()
                    var introduction = parcel.readString()
                    var nickname = parcel.readString()
                    var openRemark = parcel.readString()
                    var sex = parcel.readString()
                    var status = parcel.readString()
                    var tags = parcel.createStringArrayList()
                    var timbreId = parcel.readString()
                    var updateTime = parcel.readString()
                    var voiceUseNum = if (parcel.readInt() == 0) null else parcel.readInt()
                    // The second int is turned back into a Boolean by comparing it with 0, so 1
                    // becomes true and 0 becomes false.
                    var chatNumCheck = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    var voiceNumCheck = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    var paintingStyle = parcel.readString()
                    var imageDesc = parcel.readString()
                    var bgImageId = parcel.readString()
                    var headImageId = parcel.readString()
                    var bgImageBase = parcel.readString()
                    var headImageBase = parcel.readString()
                    var settings = parcel.readString()
                    var isShowSettings = parcel.readString()
                    var authStatus = parcel.readString()
                    var friendsNum = parcel.readString()
                    var isAiCardOpen = parcel.readString()
                    // The writer always puts a non-null string here, so !! holds for parcels
                    // produced by writeToParcel. A parcel carrying null at this position throws a
                    // NullPointerException.
                    var isCanUpdateImage = parcel.readString()!!
                    var statusCn = parcel.readString()
                    // Stays null when the presence flag is 0. Otherwise the ArrayList is pre-sized
                    // to the count that was written.
                    var roleTags0: ArrayList<UserGetRoleTagsApi.Data?>? = null
                    if (parcel.readInt() != 0) {
                        val roleTagsSize = parcel.readInt()
                        roleTags0 = ArrayList(roleTagsSize)
                        for (i in 0 until roleTagsSize) {
                            // A 0 element flag adds a null entry, and any other value parses the
                            // element through the nested CREATOR, which consumes its fields from
                            // the same parcel.
                            roleTags0.add(if (parcel.readInt() == 0) null else UserGetRoleTagsApi.Data.CREATOR.createFromParcel(parcel))
                        }
                    }
                    var roleTags = roleTags0
                    var roleTagsCollection = parcel.createStringArrayList()
                    var unRead = if (parcel.readInt() == 0) null else parcel.readInt()
                    var videoStatus = parcel.readString()
                    var videoUrl = parcel.readString()
                    var videoId = parcel.readString()
                    var isFollow = if (parcel.readInt() == 0) null else parcel.readInt()
                    var memoryTotalSlot = parcel.readString()
                    var memoryUsedSlot = parcel.readString()
                    var memoryPermStatus = parcel.readString()
                    var memoryPermBought = parcel.readString()
                    var memoryNum = parcel.readString()
                    var memoryNumLimit = parcel.readString()
                    var chatModelId = parcel.readString()
                    var chatModelName = parcel.readString()
                    var chatModelShortName = parcel.readString()
                    var speed = parcel.readString()
                    var pitch = parcel.readString()
                    var mixTimberId = parcel.readString()
                    var timberModel = parcel.readString()
                    // Mirrors the role_tags read, using TimberWeightsData.CREATOR for each
                    // non-null element.
                    var timberWeights0: ArrayList<TimberWeightsData?>? = null
                    if (parcel.readInt() != 0) {
                        val timberWeightsSize = parcel.readInt()
                        timberWeights0 = ArrayList(timberWeightsSize)
                        for (i in 0 until timberWeightsSize) {
                            timberWeights0.add(if (parcel.readInt() == 0) null else TimberWeightsData.CREATOR.createFromParcel(parcel))
                        }
                    }
                    var timberWeights = timberWeights0
                    var promotionStatus = parcel.readString()
                    var exposureNumBought = parcel.readString()
                    var draftsImageUrl = parcel.readString()
                    var draftsImageFile = parcel.readString()
                    var draftsTimbreName = parcel.readString()
                    // The constructor is called positionally, so the argument order must follow
                    // Data's parameter declaration order, not the read order. The two orders
                    // happen to match here.
                    var returnVar = Data(bgImage,bgImageOriginal,chatUseNum,code,commentNum,createTime,createUser,failReason,followNum,followedNum,messageNum,headImage,id,imUserId,introduction,nickname,openRemark,sex,status,tags,timbreId,updateTime,voiceUseNum,chatNumCheck,voiceNumCheck,paintingStyle,imageDesc,bgImageId,headImageId,bgImageBase,headImageBase,settings,isShowSettings,authStatus,friendsNum,isAiCardOpen,isCanUpdateImage,statusCn,roleTags,roleTagsCollection,unRead,videoStatus,videoUrl,videoId,isFollow,memoryTotalSlot,memoryUsedSlot,memoryPermStatus,memoryPermBought,memoryNum,memoryNumLimit,chatModelId,chatModelName,chatModelShortName,speed,pitch,mixTimberId,timberModel,timberWeights,promotionStatus,exposureNumBought,draftsImageUrl,draftsImageFile,draftsTimbreName)
                    return returnVar
                }

                // Gives the framework a nullable array of the requested size for bulk unparceling.
                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }



    // 混合音色权重
    data class TimberWeightsData (
        var name: String? = null,
        /**
         * //音色详细音频试听地址
         */
        var url: String? = null,
        var trial: String? = null,
        /**
         * //音色 Id
         */
        var timbre_id: String? = null,
        /**
         * //音色权重
         */
        var timbre_weight: String? = null,
        var voice_id: String? = null

    ) : Parcelable {
        /**
         * Returns 0, since only strings are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes all six strings in declaration order. writeString accepts null, so unset values
         * round-trip as null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(url)
            dest.writeString(trial)
            dest.writeString(timbre_id)
            dest.writeString(timbre_weight)
            dest.writeString(voice_id)
        }

        companion object {

            /**
             * Static CREATOR, also used by Data's CREATOR to read each timber_weights element.
             */
            @JvmField val CREATOR = object : Parcelable.Creator<TimberWeightsData> {
                // Reads the six strings back in write order and passes them positionally in
                // constructor order, which is also the order name, url, trial, timbre_id,
                // timbre_weight, voice_id.
                override fun createFromParcel(parcel: Parcel): TimberWeightsData {
                    var name = parcel.readString()
                    var url = parcel.readString()
                    var trial = parcel.readString()
                    var timbreId = parcel.readString()
                    var timbreWeight = parcel.readString()
                    var voiceId = parcel.readString()
                    var returnVar = TimberWeightsData(name,url,trial,timbreId,timbreWeight,voiceId)
                    return returnVar
                }

                // Returns an array of nulls of the requested size, as the Parcelable.Creator
                // contract expects.
                override fun newArray(size: Int): Array<TimberWeightsData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Three non-nullable strings with no defaults, so every value must be supplied when it is
     * built. The two counts are strings here, while Data holds them as Int.
     */
    data class RequestBean(
        var ai_id: String, var chat_use_num: String, var voice_use_num: String
    )
}
