/*
 * Parcelable destinations, either the single Observer object or an Owner carrying a String id.
 */
package app.route

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed interface Destination: Parcelable {

    @Parcelize
    data object Observer : Destination

    @Parcelize
    data class Owner(
        val id: String
    ) : Destination
}
