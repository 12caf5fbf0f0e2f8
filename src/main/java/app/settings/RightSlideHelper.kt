/*
 * Lets the user drag a view to the right and then either slides it fully off to the right or
 * springs it back, depending on how far and how fast it was dragged. A call to attach builds a
 * helper whose init posts to the view, so the width is read only after layout and the helper then
 * sets itself as the touch listener. After that, touch events flow from onTouch to onMove while
 * dragging and to onRelease on lift or cancel, and onRelease chooses between slideOut and
 * animateBack. The view's translationX, the last raw X and the velocity tracker are the state
 * shared across one gesture.
 */
package app.settings

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.math.abs

class RightSlideHelper private constructor(
    private val view: View,
    private val config: Config
) : View.OnTouchListener {

    private var viewWidth = 0
    private var lastRawX = 0f
    private var velocityTracker: VelocityTracker? = null
    private var dragging = false

    companion object {
        /**
         * 🔒 对外唯一入口
         */
        @JvmStatic
        fun attach(view: View, configBuilder: (Config.() -> Unit) = {}) {
            // The instance is not returned; the touch listener set in init is what keeps it in
            // use.
            RightSlideHelper(view, Config().apply(configBuilder))
        }
    }

    /**
     * 布局完成后记录宽度并绑定触摸监听
     */
    init {
        view.post {
            viewWidth = view.width
            view.setOnTouchListener(this)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Down, move, up and cancel all return true, so the view consumes the whole
                // gesture.
                lastRawX = event.rawX
                dragging = false
                startTracking(event)
                true
            }

            MotionEvent.ACTION_MOVE -> {
                onMove(event)
                true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                onRelease()
                true
            }

            else -> false
        }
    }

    /* --------------------------- 内部方法 --------------------------- */

    private fun onMove(event: MotionEvent) {
        val moveX = event.rawX
        val dx = moveX - lastRawX
        when {
            dx > 0 -> {
                dragging = true
                val current = view.translationX
                // The resistance factor makes the drag feel heavier the further out the view is.
                // Example: width 1000 and current 400 give progress 0.5 and factor 0.65 - 0.5 *
                // 0.4 = 0.45, so a 10 px move adds 4.5 px.
                val factor = computeTranslationFactor(current)
                view.translationX = current + dx * factor
                // The reported progress is the fraction of the width before this step is applied.
                config.onProgress?.invoke(current / viewWidth)
            }

            // A leftward move only pulls back a view that is already translated, scaled by damping
            // and clamped at 0. A move with dx of 0 changes nothing.
            view.translationX > 0 -> {  // 向左回弹
                val back = view.translationX + dx * config.damping
                view.translationX = back.coerceAtLeast(0f)
            }
        }
        lastRawX = moveX
        velocityTracker?.addMovement(event)
    }

    private fun onRelease() {
        velocityTracker?.apply {
            // Velocity is measured in pixels per second.
            computeCurrentVelocity(1000)
            val vx = xVelocity
            val progress = view.translationX / viewWidth

            // With the defaults, the view slides out only if it was dragged right and either vx
            // exceeds 1500 or the translation is past 25% of the width; otherwise it springs back.
            if (dragging && (vx > config.minVelocity || progress > config.threshold)) {
                slideOut(vx)
            } else {
                animateBack()
            }
            recycle()
        }
        velocityTracker = null
    }

    private fun startTracking(event: MotionEvent) {
        velocityTracker = VelocityTracker.obtain().apply { addMovement(event) }
    }

    private fun slideOut(velocityX: Float) {
        val target = 1f * viewWidth
        val speed = abs(velocityX).coerceAtLeast(1f)
        // Duration is the time needed to cover the full width at release speed, clamped to 100–400
        // ms. Example: width 1000 at 5000 px/s gives 200 ms. The speed floor of 1 prevents
        // division by zero.
        val duration = (viewWidth / speed * 1000).toLong().coerceIn(100, 400)

        view.animate()
            .translationX(target)
            .setDuration(duration)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction(config.onEnd?.let { end -> Runnable { end() } })
            .start()
    }

    private fun animateBack() {
        view.animate()
            .translationX(0f)
            .setDuration(250)
            .setInterpolator(OvershootInterpolator(0.5f))
            .start()
    }

    private fun computeTranslationFactor(current: Float): Float {
        // Progress reaches 1 at 80% of the width, so from there on the factor stays at minAlpha.
        val progress = (current / (viewWidth * 0.8f)).coerceIn(0f, 1f)
        return config.maxAlpha - progress * (config.maxAlpha - config.minAlpha)
    }

    fun Config.applyDefaults() {
        threshold = threshold.coerceIn(0.1f, 0.5f)
        minVelocity = minVelocity.coerceAtLeast(100f)
        maxAlpha = maxAlpha.coerceIn(0.3f, 1f)
        // The upper bound keeps minAlpha at least 0.1 below maxAlpha.
        minAlpha = minAlpha.coerceIn(0.05f, maxAlpha - 0.1f)
        damping = damping.coerceIn(0.2f, 0.8f)
    }

    /**
     * 🔒 配置类
     */
    class Config {
        var threshold = 0.25f
        var minVelocity = 1500f
        var maxAlpha = 0.65f
        var minAlpha = 0.25f
        var damping = 0.5f
        var onEnd: (() -> Unit)? = null
        var onProgress: ((Float) -> Unit)? = null

        fun onEnd(block: () -> Unit) {
            onEnd = block
        }

        fun onProgress(block: (Float) -> Unit) {
            onProgress = block
        }
    }
}
