/*
 * Describes one request for the "ai/info" endpoint and the data types that carry its result
 * between Android components. The outer class supplies the request path, an id field and cache
 * settings through the IRequestApi and IRequestCache interfaces of the com.hjq.http library, and
 * setters return the instance so calls can be chained. The nested Bean, AiCardGroupInfo and
 * UserIdentity classes implement Parcelable by hand. Each class's writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Bean writes a nested
 * object by calling that object's own writeToParcel, so the nested layouts must stay in step too.
 */
package com.peldavex.ai.http.api

import android.os.Parcel
import android.os.Parcelable

import com.hjq.http.annotation.HttpIgnore
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestCache
import com.hjq.http.model.CacheMode

import java.util.concurrent.TimeUnit

/**
 * The HTTP library queries this object through the two interfaces: the path from getApi, and the
 * cache policy and lifetime from getCacheMode and getCacheTime.
 */
class AiInfoApi : IRequestApi, IRequestCache {
    override fun getApi(): String {
        return "ai/info"
    }

    private var id: String? = null

    /**
     * Returns this so calls can be chained, e.g.
     * AiInfoApi().setId(x).setCacheMode(CacheMode.USE_CACHE_FIRST).
     */
    fun setId(id: String?): AiInfoApi {
        this.id = id
        return this
    }

    @HttpIgnore
    private var cacheMode: CacheMode = CacheMode.USE_CACHE_FIRST

    /**
     * Chains like setId; change the mode before the request is sent, since getCacheMode reads this
     * field.
     */
    fun setCacheMode(cacheMode: CacheMode): AiInfoApi {
        this.cacheMode = cacheMode
        return this
    }

    /**
     * Returns whatever setCacheMode stored last, or USE_CACHE_FIRST if it was never called.
     */
    override fun getCacheMode(): CacheMode {
        return cacheMode
    }

    /**
     * TimeUnit.DAYS.toMillis(1) is 86,400,000 milliseconds, the value the library receives as the
     * cache lifetime.
     */
    override fun getCacheTime(): Long {
        return TimeUnit.DAYS.toMillis(1) // 缓存时间 1 天
    }

    /**
     * Holds eighteen nullable String fields, so numbers and prices arrive as text. Some fields
     * default to "0" and the rest to "", so a no-argument instance has no null fields.
     */
    data class AiCardGroupInfo(
        var ai_id: String? = "0",
        var can_open_num: String? = "0",
        var card_num: String? = "0",
        var create_time: String? = "",
        var desc: String? = "",
        var first_price: String? = "",
        var first_price_on_ten: String? = "",
        var fm_image: String? = "",
        var id: String? = "0",
        var introduction: String? = "",
        var is_sell: String? = "",
        var max_price: String? = "",
        var min_price: String? = "",
        var sell_start_time: String? = "0",
        var status: String? = "",
        var title: String? = "",
        var pay_type: String? = "",
        var update_time: String? = "",
    ) : Parcelable {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AiCardGroupInfo> {
                // Reads the eighteen strings in exactly the order writeToParcel wrote them. The
                // named arguments override the defaults, so a null that was written comes back as
                // null, not "0" or "".
                override fun createFromParcel(parcel: Parcel): AiCardGroupInfo {
                    return AiCardGroupInfo(
                        ai_id = parcel.readString(),
                        can_open_num = parcel.readString(),
                        card_num = parcel.readString(),
                        create_time = parcel.readString(),
                        desc = parcel.readString(),
                        first_price = parcel.readString(),
                        first_price_on_ten = parcel.readString(),
                        fm_image = parcel.readString(),
                        id = parcel.readString(),
                        introduction = parcel.readString(),
                        is_sell = parcel.readString(),
                        max_price = parcel.readString(),
                        min_price = parcel.readString(),
                        sell_start_time = parcel.readString(),
                        status = parcel.readString(),
                        title = parcel.readString(),
                        pay_type = parcel.readString(),
                        update_time = parcel.readString(),
                    )
                }

                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<AiCardGroupInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the eighteen fields in declaration order with no field count or length prefix. A
         * new field must go in the same position here and in createFromParcel, or every later
         * field is read from the wrong slot.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(ai_id)
            dest.writeString(can_open_num)
            dest.writeString(card_num)
            dest.writeString(create_time)
            dest.writeString(desc)
            dest.writeString(first_price)
            dest.writeString(first_price_on_ten)
            dest.writeString(fm_image)
            dest.writeString(id)
            dest.writeString(introduction)
            dest.writeString(is_sell)
            dest.writeString(max_price)
            dest.writeString(min_price)
            dest.writeString(sell_start_time)
            dest.writeString(status)
            dest.writeString(title)
            dest.writeString(pay_type)
            dest.writeString(update_time)
        }
    }

    /**
     * Most fields are nullable Strings. Six are Int? flags and counters, two are string lists, one
     * is a list of UserGetRoleTagsApi.Data, and two are nested objects. The defaults build a fresh
     * AiCardGroupInfo and UserIdentity, so Bean() has no null nested objects.
     */
    data class Bean(
        var ai_card_group_info: AiCardGroupInfo? = AiCardGroupInfo(),
        var auth_status: String? = "",
        var author_avatar: String? = "",
        var author_name: String? = "",
        var bg_image: String? = "",
        var bg_image_original: String? = "",
        var bg_image_base: String? = "",
        var bg_image_id: String? = "",
        var chat_use_num: String? = "",
        var code: String? = "",
        var comment_num: String? = "",
        var create_time: String? = "",
        var create_user: String? = "",
        var create_user_show_status: Int? = 0,
        var fail_reason: String? = "",
        var follow_num: String? = "",
        var followed_num: String? = "",
        var friends_num: String? = "",
        var head_image: String? = "",
        var head_image_base: String? = "",
        var head_image_id: String? = "",
        var id: String? = "",
        var im_user_id: String? = "",
        var image_desc: String? = "",
        var introduction: String? = "",
        var is_ai_card_open: Int? = 0,
        var is_can_update_image: Int? = 0,
        var is_follow: Int? = 0,
        var is_new_timbre: Int? = 0,
        var is_show_settings: Int? = 0,
        var link_num: String? = "0",
        var message_num: String? = "0",
        var nickname: String? = "",
        var open_remark: String? = "",
        var painting_style: String? = "",
        var settings: String? = "",
        var sex: String? = "",
        var status: String? = "",
        var tags: List<String>? = listOf(),
        var timbre_id: String? = "",
        var update_time: String? = "",
        var user_identity: UserIdentity? = UserIdentity(),
        var voice_use_num: String? = "",
        var open_remark_read_content: String? = "",
        var open_remark_duration: String? = "",
        var memory_total_slot: String? = "",
        var memory_used_slot: String? = "",
        var memory_perm_status: String? = "",
        var memory_perm_bought: String? = "",
        var mix_timbre_id: String? = "",
        var chat_model_id: String? = "",
        var chat_model_name: String? = "",
        var chat_model_short_name: String? = "",
        var video_status: String? = "0",
        var video_url: String? = "",
        var video_id: String? = "",
        var memory_num: String? = "",
        var memory_num_limit: String? = "",
        var type: String? = "",
        var role_tags: MutableList<UserGetRoleTagsApi.Data?>? = mutableListOf(),
        var role_tags_collection: MutableList<String>? = mutableListOf(),

    ) : Parcelable {
        // Same static-creator role as in AiCardGroupInfo; Parcel code that unpacks a Bean goes
        // through this object.
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Bean> {
                // Reads every field that is not a String or string list after an int presence
                // flag: 0 means null and any other value means the payload follows. For example,
                // is_follow = 1 is written as 1, 1 and read back as 1, while null is written as 0
                // alone. The flag is read before the value because the condition of each if is
                // evaluated first.
                override fun createFromParcel(parcel: Parcel): Bean {
                    val value =  Bean(
                        ai_card_group_info = if (parcel.readInt() == 0) null else AiCardGroupInfo.CREATOR.createFromParcel(parcel),
                        auth_status = parcel.readString(),
                        author_avatar = parcel.readString(),
                        author_name = parcel.readString(),
                        bg_image = parcel.readString(),
                        bg_image_original = parcel.readString(),
                        bg_image_base = parcel.readString(),
                        bg_image_id = parcel.readString(),
                        chat_use_num = parcel.readString(),
                        code = parcel.readString(),
                        comment_num = parcel.readString(),
                        create_time = parcel.readString(),
                        create_user = parcel.readString(),
                        create_user_show_status = if (parcel.readInt() == 0) null else parcel.readInt(),
                        fail_reason = parcel.readString(),
                        follow_num = parcel.readString(),
                        followed_num = parcel.readString(),
                        friends_num = parcel.readString(),
                        head_image = parcel.readString(),
                        head_image_base = parcel.readString(),
                        head_image_id = parcel.readString(),
                        id = parcel.readString(),
                        im_user_id = parcel.readString(),
                        image_desc = parcel.readString(),
                        introduction = parcel.readString(),
                        is_ai_card_open = if (parcel.readInt() == 0) null else parcel.readInt(),
                        is_can_update_image = if (parcel.readInt() == 0) null else parcel.readInt(),
                        is_follow = if (parcel.readInt() == 0) null else parcel.readInt(),
                        is_new_timbre = if (parcel.readInt() == 0) null else parcel.readInt(),
                        is_show_settings = if (parcel.readInt() == 0) null else parcel.readInt(),
                        link_num = parcel.readString(),
                        message_num = parcel.readString(),
                        nickname = parcel.readString(),
                        open_remark = parcel.readString(),
                        painting_style = parcel.readString(),
                        settings = parcel.readString(),
                        sex = parcel.readString(),
                        status = parcel.readString(),
                        tags = parcel.createStringArrayList(),
                        timbre_id = parcel.readString(),
                        update_time = parcel.readString(),
                        user_identity = if (parcel.readInt() == 0) null else UserIdentity.CREATOR.createFromParcel(parcel),
                        voice_use_num = parcel.readString(),
                        open_remark_read_content = parcel.readString(),
                        open_remark_duration = parcel.readString(),
                        memory_total_slot = parcel.readString(),
                        memory_used_slot = parcel.readString(),
                        memory_perm_status = parcel.readString(),
                        memory_perm_bought = parcel.readString(),
                        mix_timbre_id = parcel.readString(),
                        chat_model_id = parcel.readString(),
                        chat_model_name = parcel.readString(),
                        chat_model_short_name = parcel.readString(),
                        video_status = parcel.readString(),
                        video_url = parcel.readString(),
                        video_id = parcel.readString(),
                        memory_num = parcel.readString(),
                        memory_num_limit = parcel.readString(),
                        type = parcel.readString(),
                        role_tags = if (parcel.readInt() == 0) null else ArrayList<UserGetRoleTagsApi.Data?>().apply {
                            // The element count written right after the list's presence flag.
                            var count = parcel.readInt()
                            // The post-decrement runs the body exactly count times: for count 3 it
                            // checks 3, 2 and 1, then stops at 0. A count of zero or less reads no
                            // elements.
                            while (count-- > 0) {
                                // Each element has its own presence flag, so null entries come
                                // back as null. Non-null entries are read by
                                // UserGetRoleTagsApi.Data.CREATOR, which must consume exactly what
                                // Data.writeToParcel produced.
                                add(if (parcel.readInt() == 0) null else UserGetRoleTagsApi.Data.CREATOR.createFromParcel(parcel))
                            }
                        },
                        role_tags_collection = parcel.createStringArrayList(),
                    )
                    // The result is built in full before it is returned, so no field is filled
                    // after construction.
                    return value
                }

                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<Bean?> {
                    return arrayOfNulls(size)
                }
            }
        }

        // Returns 0 because no file descriptors are written.
        override fun describeContents(): Int {
            return 0
        }

        // Mirrors createFromParcel field for field. Reordering, adding or removing one write
        // without the matching read shifts every later field.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The flag tells the reader whether the inline block that follows exists. The nested
            // object writes its eighteen strings straight into this parcel, not as a separate
            // block.
            dest.writeInt(if (ai_card_group_info == null) 0 else 1)
            ai_card_group_info?.writeToParcel(dest, flags)
            dest.writeString(auth_status)
            dest.writeString(author_avatar)
            dest.writeString(author_name)
            dest.writeString(bg_image)
            dest.writeString(bg_image_original)
            dest.writeString(bg_image_base)
            dest.writeString(bg_image_id)
            dest.writeString(chat_use_num)
            dest.writeString(code)
            dest.writeString(comment_num)
            dest.writeString(create_time)
            dest.writeString(create_user)
            // writeInt cannot carry null, so each Int? is split into a flag and, only if non-null,
            // the value.
            dest.writeInt(if (create_user_show_status == null) 0 else 1)
            create_user_show_status?.let { dest.writeInt(it) }
            dest.writeString(fail_reason)
            dest.writeString(follow_num)
            dest.writeString(followed_num)
            dest.writeString(friends_num)
            dest.writeString(head_image)
            dest.writeString(head_image_base)
            dest.writeString(head_image_id)
            dest.writeString(id)
            dest.writeString(im_user_id)
            dest.writeString(image_desc)
            dest.writeString(introduction)
            // The same flag-then-value pattern repeats for the five Int? fields, in the order
            // createFromParcel reads them.
            dest.writeInt(if (is_ai_card_open == null) 0 else 1)
            is_ai_card_open?.let { dest.writeInt(it) }
            dest.writeInt(if (is_can_update_image == null) 0 else 1)
            is_can_update_image?.let { dest.writeInt(it) }
            dest.writeInt(if (is_follow == null) 0 else 1)
            is_follow?.let { dest.writeInt(it) }
            dest.writeInt(if (is_new_timbre == null) 0 else 1)
            is_new_timbre?.let { dest.writeInt(it) }
            dest.writeInt(if (is_show_settings == null) 0 else 1)
            is_show_settings?.let { dest.writeInt(it) }
            dest.writeString(link_num)
            dest.writeString(message_num)
            dest.writeString(nickname)
            dest.writeString(open_remark)
            dest.writeString(painting_style)
            dest.writeString(settings)
            dest.writeString(sex)
            dest.writeString(status)
            // writeStringList is paired with createStringArrayList on the read side, and a null
            // list comes back as null.
            dest.writeStringList(tags)
            dest.writeString(timbre_id)
            dest.writeString(update_time)
            // Same flag pattern as ai_card_group_info; UserIdentity writes its three strings
            // inline.
            dest.writeInt(if (user_identity == null) 0 else 1)
            user_identity?.writeToParcel(dest, flags)
            dest.writeString(voice_use_num)
            dest.writeString(open_remark_read_content)
            dest.writeString(open_remark_duration)
            dest.writeString(memory_total_slot)
            dest.writeString(memory_used_slot)
            dest.writeString(memory_perm_status)
            dest.writeString(memory_perm_bought)
            dest.writeString(mix_timbre_id)
            dest.writeString(chat_model_id)
            dest.writeString(chat_model_name)
            dest.writeString(chat_model_short_name)
            dest.writeString(video_status)
            dest.writeString(video_url)
            dest.writeString(video_id)
            dest.writeString(memory_num)
            dest.writeString(memory_num_limit)
            dest.writeString(type)
            // Lays out role_tags as a presence flag, then the size, then a flag and payload for
            // each element. This matches the loop at the matching position in createFromParcel.
            dest.writeInt(if (role_tags == null) 0 else 1)
            if (role_tags != null) {
                // The !! is needed because role_tags is a mutable property, which Kotlin will not
                // smart-cast after the null check.
                dest.writeInt(role_tags!!.size)
                for (item in role_tags!!) {
                    dest.writeInt(if (item == null) 0 else 1)
                    // Passes the same flags through to each element's writeToParcel.
                    item?.writeToParcel(dest,flags)
                }
            }
            // This is the last field written, so it must also be the last one read in
            // createFromParcel.
            dest.writeStringList(role_tags_collection)
        }
    }

    /**
     * Three nullable Strings, each defaulting to "", parceled in declaration order.
     */
    data class UserIdentity(
        var sex: String? = "",
        var nickname: String? = "",
        var identity: String? = "",
    ) : Parcelable {
        /**
         * Bean's createFromParcel calls this creator after reading a non-zero presence flag.
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UserIdentity> {
                // Reads sex, nickname and identity in the order writeToParcel writes them.
                override fun createFromParcel(parcel: Parcel): UserIdentity {
                    return UserIdentity(
                        sex = parcel.readString(),
                        nickname = parcel.readString(),
                        identity = parcel.readString(),
                    )
                }

                // Returns an array of the requested size with every slot null.
                override fun newArray(size: Int): Array<UserIdentity?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Called by Bean.writeToParcel after its presence flag, with the same dest parcel and
         * flags.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(sex)
            dest.writeString(nickname)
            dest.writeString(identity)
        }
    }

}
