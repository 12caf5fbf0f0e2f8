package input

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.core.ActivityStack

/**
 * Closes the soft keyboard of the activity on top, whichever view holds the input.
 */
object InputHelper {

    fun dismissInput() {
        val activity = ActivityStack.getInstance().getTopActivity() ?: return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
