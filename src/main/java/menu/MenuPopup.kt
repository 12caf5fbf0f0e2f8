package menu

import androidx.annotation.DrawableRes

/**
 * A pop-up menu of labelled entries.
 */
class MenuPopup {

    /** One entry: an icon (0 for none; the voice screen marks the chosen entry with a tick) and its label. */
    data class MenuItem(
        @DrawableRes val iconId: Int,
        val label: String
    )
}
