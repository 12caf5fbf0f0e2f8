package animation

import android.view.View
import java.lang.ref.WeakReference

/**
 * The pop-in animation of the chat message menu. Only one menu is open at a time: reset() ends
 * its animation and puts the menu back to its resting size.
 */
object MenuAnimator {
    private const val DURATION_MS = 150L

    private var animated: WeakReference<View>? = null

    /** Grows the menu in from its anchor side (pivot at pivotX, pivotY). */
    fun animateIn(menu: View, pivotX: Float, pivotY: Float) {
        reset()
        animated = WeakReference(menu)
        menu.pivotX = pivotX
        menu.pivotY = pivotY
        menu.scaleX = 0.6f
        menu.scaleY = 0.6f
        menu.alpha = 0f
        menu.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION_MS).start()
    }

    fun reset() {
        val menu = animated?.get() ?: return
        animated = null
        menu.animate().cancel()
        menu.scaleX = 1f
        menu.scaleY = 1f
        menu.alpha = 1f
    }
}
