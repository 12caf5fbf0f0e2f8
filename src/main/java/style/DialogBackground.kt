package style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

/**
 * Window backgrounds for the app's dialogs.
 */
object DialogBackground {

    /**
     * A transparent window background: the dialog's own layout draws its panel.
     */
    fun defaultBackground(): Drawable {
        return ColorDrawable(Color.TRANSPARENT)
    }
}
