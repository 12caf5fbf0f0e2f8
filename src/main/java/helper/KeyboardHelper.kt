/*
 * Registers itself on the decor view as a global-layout listener and, on each layout, compares the
 * window's visible frame with the root view's height. Changes are passed to the registered
 * listeners as opened or closed. When the decor view detaches, both hooks come off and the helper
 * leaves the per-activity map.
 */
package helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.WeakHashMap

/**
 * 软键盘开关监听：看 Activity 的 decorView 可见高度，缺的部分超过屏幕的 15% 就当键盘打开。
 *
 * One helper per activity (attach returns the same one); it stops when the decor view leaves the
 * window. A listener that is a LifecycleOwner (fragment, activity) is dropped when it is destroyed.
 */
class KeyboardHelper private constructor(private val decorView: View) :
    ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {

    interface Listener {
        fun onSoftKeyboardOpened(heightPx: Int)
        fun onSoftKeyboardClosed()
    }

    companion object {
        private val helpers = WeakHashMap<Activity, KeyboardHelper>()

        fun attach(activity: Activity): KeyboardHelper {
            return helpers.getOrPut(activity) { KeyboardHelper(activity.window.decorView) }
        }
    }

    private val listeners = ArrayList<Listener>()
    private val visible = Rect()
    private var open = false
    private var keyboardHeight = 0

    init {
        decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
        decorView.addOnAttachStateChangeListener(this)
    }

    fun register(listener: Listener) {
        // A duplicate is ignored, so no listener is called twice for one change.
        if (listeners.contains(listener)) return
        listeners.add(listener)
        (listener as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                listeners.remove(listener)
            }
        })
    }

    override fun onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(visible)
        val screenHeight = decorView.rootView.height
        if (screenHeight <= 0) return
        val hidden = screenHeight - visible.bottom
        // A 2400 px root with the visible bottom at 1500 hides 900 px, which is over the 360 px
        // threshold, so the keyboard counts as open.
        if (hidden > screenHeight * 0.15f) {
            // Also reports again while already open if the hidden height changes.
            if (!open || hidden != keyboardHeight) {
                open = true
                keyboardHeight = hidden
                // Iterates over a copy, so the list can change while the callbacks run.
                for (l in ArrayList(listeners)) l.onSoftKeyboardOpened(hidden)
            }
        } else if (open) {
            open = false
            keyboardHeight = 0
            for (l in ArrayList(listeners)) l.onSoftKeyboardClosed()
        }
    }

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.viewTreeObserver.removeOnGlobalLayoutListener(this)
        v.removeOnAttachStateChangeListener(this)
        listeners.clear()
        // Removes by value because the activity key is not kept here; the next attach for that
        // activity builds a new helper.
        helpers.entries.removeAll { it.value === this }
    }
}
