/*
 * Swaps a RecyclerView's adapter for a placeholder adapter and back. The Builder collects options.
 * show() creates a PlaceholderAdapter and a RecyclerViewSkeletonScreen, installs the placeholder,
 * and when frozen adds a touch listener that intercepts every gesture. hide() removes that
 * listener and restores the saved adapter, but only while the placeholder is still the list's
 * adapter. Each placeholder row inflates layoutId, wrapped in a ShimmerFrame when shimmer is on;
 * the frame runs its own repeating animator while attached and paints a tilted gradient band over
 * the row.
 */
package skeleton

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.tan

/**
 * Loading placeholders for a RecyclerView: while shown, the list shows count copies of a
 * placeholder row (optionally with a light band sweeping across it) in place of its adapter.
 *
 *     val screen = SkeletonHelper.bind(list).load(adapter).setLayoutId(R.layout.row_skeleton).show()
 *     …
 *     screen.hide()
 */
object SkeletonHelper {

    /**
     * Each call returns a fresh Builder with the defaults: shimmer on, a 20-degree tilt, frozen,
     * 1000 ms per sweep, 10 rows and layoutId 0.
     */
    fun bind(recyclerView: RecyclerView): Builder = Builder(recyclerView)

    class Builder internal constructor(private val recyclerView: RecyclerView) {
        // Left null if load() is never called, in which case hide() sets the list's adapter to
        // null.
        private var actualAdapter: RecyclerView.Adapter<*>? = null
        private var shimmer = true
        private var shimmerAngle = 20
        private var frozen = true
        private var duration = 1000
        private var count = 10
        // Inflated as given by every placeholder row; show() does not check it.
        private var layoutId = 0

        /** The list's own adapter, shown again by hide(). */
        fun load(adapter: RecyclerView.Adapter<*>): Builder = apply { actualAdapter = adapter }

        fun setShimmer(shimmer: Boolean): Builder = apply { this.shimmer = shimmer }

        /** The tilt of the light band, in degrees. */
        fun setShimmerAngle(angle: Int): Builder = apply { shimmerAngle = angle }

        /** A frozen list takes no touches while the placeholder shows. */
        fun setFrozen(frozen: Boolean): Builder = apply { this.frozen = frozen }

        /** How long one sweep of the light band takes, in ms. */
        fun setDuration(duration: Int): Builder = apply { this.duration = duration }

        // Becomes getItemCount() of the placeholder adapter.
        fun setCount(count: Int): Builder = apply { this.count = count }

        fun setLayoutId(layoutId: Int): Builder = apply { this.layoutId = layoutId }

        fun show(): SkeletonScreen {
            // Each call makes a new screen with its own adapter and its own touch listener, so
            // hide() on one screen leaves another screen's listener in place.
            val screen = RecyclerViewSkeletonScreen(
                recyclerView, actualAdapter,
                PlaceholderAdapter(layoutId, count, shimmer, shimmerAngle, duration), frozen
            )
            screen.show()
            return screen
        }
    }

    private class RecyclerViewSkeletonScreen(
        private val recyclerView: RecyclerView,
        private val actualAdapter: RecyclerView.Adapter<*>?,
        private val placeholderAdapter: PlaceholderAdapter,
        private val frozen: Boolean
    ) : SkeletonScreen {

        /**
         * Intercepting every event routes the whole gesture to this listener, whose onTouchEvent
         * does nothing, so the list neither scrolls nor delivers clicks to rows.
         */
        private val blockTouches = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true
        }

        fun show() {
            // The list holds only the placeholder now; the real adapter is kept by this screen
            // alone until hide().
            recyclerView.adapter = placeholderAdapter
            if (frozen) recyclerView.addOnItemTouchListener(blockTouches)
        }

        override fun hide() {
            // Has nothing to remove when frozen was false.
            recyclerView.removeOnItemTouchListener(blockTouches)
            // The identity check leaves alone any adapter the caller installed after show().
            if (recyclerView.adapter === placeholderAdapter) recyclerView.adapter = actualAdapter
        }
    }

    private class PlaceholderAdapter(
        private val layoutId: Int,
        private val count: Int,
        private val shimmer: Boolean,
        private val angle: Int,
        private val duration: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflating against the parent without attaching gives the row layout params generated
            // by the RecyclerView. The shimmer frame adopts those params, so it sizes the way the
            // bare row would.
            val row = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            val view: View = if (shimmer) {
                ShimmerFrame(parent.context, angle, duration).apply {
                    layoutParams = row.layoutParams
                    addView(row, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ))
                }
            } else row
            // The rows carry no data, which is why onBindViewHolder is empty.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun getItemCount(): Int = count
    }

    /** Draws a light band sweeping across its children, while attached. */
    private class ShimmerFrame(context: Context, angle: Int, private val duration: Int) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val shaderMatrix = Matrix()
        /**
         * The slope of the band. For 20 degrees, tan is about 0.364, so on a 100-pixel-high row
         * the gradient's end point sits about 36 pixels lower than its start.
         */
        private val tilt = tan(Math.toRadians(angle.toDouble())).toFloat()
        private var progress = 0f
        private var animator: ValueAnimator? = null

        init {
            setWillNotDraw(false)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // Created on attach and cancelled on detach, so rows that are recycled off screen stop
            // invalidating themselves; a re-attached row starts a new sweep from 0.
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = this@ShimmerFrame.duration.toLong()
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener {
                    // Runs linearly from 0 to 1 once per duration and repeats without end; each
                    // update redraws the frame.
                    progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        }

        override fun onDetachedFromWindow() {
            animator?.cancel()
            animator = null
            super.onDetachedFromWindow()
        }

        override fun dispatchDraw(canvas: Canvas) {
            // The children draw first, so the band is painted over them.
            super.dispatchDraw(canvas)
            if (width == 0 || height == 0) return
            val band = width / 3f
            // Built once, on the first draw with a non-zero size; later draws only move it.
            if (paint.shader == null) {
                paint.shader = LinearGradient(
                    0f, 0f, band, height * tilt,
                    intArrayOf(Color.TRANSPARENT, 0x33FFFFFF, Color.TRANSPARENT),
                    null, Shader.TileMode.CLAMP
                )
            }
            // Moves the band's left edge from -band to width. With width 300, band is 100:
            // progress 0 puts it at -100, 0.5 at 100, and 1 at 300, just off the right side.
            shaderMatrix.setTranslate(-band + (width + band) * progress, 0f)
            paint.shader.setLocalMatrix(shaderMatrix)
            // CLAMP extends the transparent end colours past the gradient, so across the full
            // rectangle only the band shows.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
