package com.peldavex.ai.http.api

import android.os.Parcel
import android.os.Parcelable
import com.hjq.http.config.IRequestApi

/**
 * Request for "user/getRoleTags": the role tags offered for [type] ("1" for agents), grouped by
 * category. The answer is a list of categories, each with its tags.
 */
class UserGetRoleTagsApi : IRequestApi {

    override fun getApi(): String {
        return "user/getRoleTags"
    }

    private var type: String? = null

    fun setType(type: String?): UserGetRoleTagsApi {
        this.type = type
        return this
    }

    /** The categories, in display order. */
    class Bean : ArrayList<BeanItem>()

    /** One category: its title and tags. */
    data class BeanItem(
        var id: String? = null,
        var title: String? = null,
        var tags: List<Data>? = null
    )

    /**
     * One role tag. name and title are its two texts (a tag made in the app gets the typed text in
     * both); id "-1" marks the "add tag" entry of the tag lists. Equal tags (all three fields) are
     * one selection.
     */
    data class Data(
        var name: String? = null,
        var id: String? = null,
        var title: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /** Three strings in declaration order; CREATOR reads them back in the same order. */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            dest.writeString(id)
            dest.writeString(title)
        }

        companion object {

            @JvmField val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    val name = parcel.readString()
                    val id = parcel.readString()
                    val title = parcel.readString()
                    return Data(name, id, title)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
