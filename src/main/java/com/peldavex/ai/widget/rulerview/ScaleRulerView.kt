/*
 * Keeps one current value and maps it both ways along a track that is inset from the padded edges.
 * Every setter and every touch passes the value through snap, so it stays on a step between the
 * two bounds. xOf turns the value into the thumb's x for onDraw and placeIndicator, and valueAt
 * turns a touch x back into a snapped value for moveTo. Only moveTo and setOnValueChangeListener
 * call the listener, so the value setters change the thumb silently. placeIndicator measures the
 * thumb from this view's left in its own parent, then clamps the indicator within the indicator's
 * parent, so the two parents' coordinates are taken to line up.
 */
package com.peldavex.ai.widget.rulerview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.resource.R
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A horizontal ruler for picking a value between a minimum and a maximum in steps (1 by
 * default). Ticks are drawn lineSpacing apart; a drag or tap moves the thumb, which snaps to the
 * nearest step. The indicator layout, when given, follows the thumb; the listener hears every new
 * value, and once with the current value when it is set. Without an indicator layout the
 * indicator text itself follows the thumb.
 *
 * The enabled state is how the thumb looks: active (accent colour) or at rest; while a finger is
 * down the ruler shows as active.
 */
class ScaleRulerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface RulerValueListener {
        fun onValueChanged(value: Float)
    }

    /**
     * Either bound may be the larger one: snap takes the lower and the higher of the two, so the
     * value is still clamped between them.
     */
    private var minValue = 0f
    private var maxValue = 10f
    private var step = 1f
    private var currentValue = 0f

    /**
     * The defaults below are dp converted to pixels; XML dimensions replace them with values
     * already in pixels.
     */
    private val density = resources.displayMetrics.density
    private var lineWidth = 2f * density
    private var lineHeight = 12f * density
    private var edgeLineHeight = 20f * density
    private var edgeLinePadding = 4f * density
    /**
     * At 0 a tick is drawn at every step; a positive value thins the ticks in onDraw.
     */
    private var lineSpacing = 0f
    private var lineRadius = 1f * density
    private var thumbWidth = 4f * density
    private var thumbHeight = 28f * density
    private var thumbRadius = 2f * density
    private var rulerCornerRadius = 8f * density
    private var indicatorMargin = 4f * density
    private var lineColor = ContextCompat.getColor(context, R.color.cr_6b7280)
    private var thumbColor = ContextCompat.getColor(context, R.color.common_accent_color)
    /**
     * Thumb colour when enabledState is false and no finger is down; no attribute sets it here.
     */
    private var restThumbColor = ContextCompat.getColor(context, R.color.cr_9ca3af)
    private var rulerBackgroundColor = ContextCompat.getColor(context, R.color.cr_374151)

    private var enabledState = true
    /**
     * True from ACTION_DOWN until UP or CANCEL. It is separate from View.isEnabled, which decides
     * whether touches are handled at all.
     */
    private var touching = false

    private var valueIndicator: TextView? = null
    private var indicatorLayout: CardView? = null
    private var listener: RulerValueListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScaleRulerView, defStyleAttr, 0)
        minValue = a.getFloat(R.styleable.ScaleRulerView_minValue, minValue)
        maxValue = a.getFloat(R.styleable.ScaleRulerView_maxValue, maxValue)
        // A step of zero or below would divide by zero in snap and onDraw, so it falls back to 1.
        step = a.getFloat(R.styleable.ScaleRulerView_step, step).takeIf { it > 0f } ?: 1f
        lineWidth = a.getDimension(R.styleable.ScaleRulerView_lineWidth, lineWidth)
        lineHeight = a.getDimension(R.styleable.ScaleRulerView_lineHeight, lineHeight)
        edgeLineHeight = a.getDimension(R.styleable.ScaleRulerView_edgeLineHeight, edgeLineHeight)
        edgeLinePadding = a.getDimension(R.styleable.ScaleRulerView_edgeLinePadding, edgeLinePadding)
        lineSpacing = a.getDimension(R.styleable.ScaleRulerView_lineSpacing, lineSpacing)
        lineRadius = a.getDimension(R.styleable.ScaleRulerView_lineRadius, lineRadius)
        thumbWidth = a.getDimension(R.styleable.ScaleRulerView_thumbWidth, thumbWidth)
        thumbHeight = a.getDimension(R.styleable.ScaleRulerView_thumbHeight, thumbHeight)
        thumbRadius = a.getDimension(R.styleable.ScaleRulerView_thumbRadius, thumbRadius)
        rulerCornerRadius = a.getDimension(R.styleable.ScaleRulerView_rulerCornerRadius, rulerCornerRadius)
        indicatorMargin = a.getDimension(R.styleable.ScaleRulerView_indicatorMargin, indicatorMargin)
        lineColor = a.getColor(R.styleable.ScaleRulerView_lineColor, lineColor)
        thumbColor = a.getColor(R.styleable.ScaleRulerView_thumbColor, thumbColor)
        rulerBackgroundColor = a.getColor(R.styleable.ScaleRulerView_rulerBackgroundColor, rulerBackgroundColor)
        a.recycle()
        currentValue = minValue
    }

    fun setMinValue(value: Float) {
        minValue = value
        // Re-snapped so the thumb stays inside the new range: a value of 8 with the max set to 5
        // becomes 5.
        currentValue = snap(currentValue)
        invalidate()
        // The indicator is a separate view that is moved by translation, so onDraw alone does not
        // move it.
        placeIndicator()
    }

    fun setMaxValue(value: Float) {
        maxValue = value
        currentValue = snap(currentValue)
        invalidate()
        placeIndicator()
    }

    /** Moves the thumb to [value] (snapped into range) without telling the listener. */
    fun setCurrentValue(value: Float) {
        currentValue = snap(value)
        invalidate()
        placeIndicator()
    }

    fun setValueIndicator(view: TextView?) {
        // This only stores the view. It moves on the next placeIndicator call, and it is ignored
        // while an indicator layout is set.
        valueIndicator = view
    }

    fun setIndicatorLayout(layout: CardView?) {
        indicatorLayout = layout
        placeIndicator()
    }

    fun setEnabledState(enabled: Boolean) {
        enabledState = enabled
        invalidate()
    }

    fun setOnValueChangeListener(listener: RulerValueListener?) {
        this.listener = listener
        // A null listener gets no call.
        listener?.onValueChanged(currentValue)
    }

    private fun snap(value: Float): Float {
        val low = minOf(minValue, maxValue)
        val high = maxOf(minValue, maxValue)
        // With min 0, max 10 and step 3, a value of 8 gives 8/3 = 2.67, which rounds to 3 and
        // yields 9. A value of 10 gives 3.33, which rounds to 3, so with this step the thumb tops
        // out at 9.
        val steps = ((value.coerceIn(low, high) - low) / step).roundToInt()
        // Rounding can overshoot: with step 4 on 0..10, a value of 10 gives 2.5, which rounds to 3
        // and yields 12, so it is pulled back to 10.
        return (low + steps * step).coerceIn(low, high)
    }

    /**
     * The inset by the edge padding and half the thumb keeps the thumb inside the ruler at either
     * end. On a view with no width, trackEnd falls below trackStart.
     */
    private val trackStart: Float get() = paddingLeft + edgeLinePadding + thumbWidth / 2
    private val trackEnd: Float get() = width - paddingRight - edgeLinePadding - thumbWidth / 2

    private fun xOf(value: Float): Float {
        val range = maxValue - minValue
        // When min equals max, every value sits at the track start instead of dividing by zero.
        if (range == 0f) return trackStart
        // With min 0, max 10 and a track from 20 to 220, a value of 5 maps to 20 + 0.5 × 200 =
        // 120.
        return trackStart + (value - minValue) / range * (trackEnd - trackStart)
    }

    private fun valueAt(x: Float): Float {
        val span = trackEnd - trackStart
        // Before layout, or on a view too narrow for a track, the current value comes back, so
        // moveTo sees no change.
        if (span <= 0f) return currentValue
        return snap(minValue + (x - trackStart) / span * (maxValue - minValue))
    }

    /** Centres the indicator layout (or, without one, the indicator text) over the thumb. */
    private fun placeIndicator() {
        // The card is preferred over the text; with neither, nothing moves.
        val layout: View = indicatorLayout ?: valueIndicator ?: return
        if (width == 0) {
            // Before the first layout xOf has no track, so the placement is posted again until the
            // view has a width.
            post { placeIndicator() }
            return
        }
        val parentWidth = (layout.parent as? View)?.width ?: return
        // left is this view's x in its parent, so centre is the thumb's x in that parent.
        val centre = left + xOf(currentValue)
        val wanted = centre - layout.width / 2f
        // With a parent 300 wide and an indicator 80 wide, a centre of 20 wants -20 and is clamped
        // to 0, and the right bound is 220. An indicator wider than its parent gets bound 0.
        val clamped = wanted.coerceIn(0f, (parentWidth - layout.width).coerceAtLeast(0).toFloat())
        // The translation is measured from the laid-out left, so the indicator's visible left ends
        // at clamped.
        layout.translationX = clamped - layout.left
        layout.translationY = -indicatorMargin
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The track ends depend on the width, so a resize moves the indicator.
        placeIndicator()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centreY = height / 2f
        paint.style = Paint.Style.FILL
        paint.color = rulerBackgroundColor
        rect.set(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        canvas.drawRoundRect(rect, rulerCornerRadius, rulerCornerRadius, paint)

        paint.color = lineColor
        // This is the number of steps, and the ticks number count + 1: 0..10 with step 1 draws 11.
        // When max is below min, count is negative and the loop draws no tick.
        val count = ((maxValue - minValue) / step).roundToInt()
        val spacing = if (count > 0) (trackEnd - trackStart) / count else 0f
        // A lineSpacing attribute thins the ticks out to at least that distance.
        val every = if (lineSpacing > 0f && spacing > 0f) maxOf(1, (lineSpacing / spacing).roundToInt()) else 1
        // Ticks 10 px apart with a lineSpacing of 24 px give 2.4, rounded to every = 2, so every
        // second tick is drawn, 20 px apart. The first and last ticks skip that test and are drawn
        // taller.
        for (i in 0..count) {
            val edge = i == 0 || i == count
            if (!edge && i % every != 0) continue
            val x = trackStart + i * spacing
            val h = if (edge) edgeLineHeight else lineHeight
            rect.set(x - lineWidth / 2, centreY - h / 2, x + lineWidth / 2, centreY + h / 2)
            canvas.drawRoundRect(rect, lineRadius, lineRadius, paint)
        }

        paint.color = if (enabledState || touching) thumbColor else restThumbColor
        val x = xOf(currentValue)
        rect.set(x - thumbWidth / 2, centreY - thumbHeight / 2, x + thumbWidth / 2, centreY + thumbHeight / 2)
        canvas.drawRoundRect(rect, thumbRadius, thumbRadius, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a disabled ruler pass the touch on.
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                // This keeps a scrolling ancestor from taking over the drag once it has begun.
                parent?.requestDisallowInterceptTouchEvent(true)
                moveTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The final x is applied on CANCEL too.
                moveTo(event.x)
                touching = false
                parent?.requestDisallowInterceptTouchEvent(false)
                // The redraw returns the thumb to its rest colour when enabledState is false.
                invalidate()
            }
        }
        // Claiming DOWN is what delivers the rest of the gesture here.
        return true
    }

    private fun moveTo(x: Float) {
        val value = valueAt(x)
        // Values sit on steps, so a gap under half a step means the same value; the listener hears
        // only real changes.
        if (abs(value - currentValue) < step / 2) {
            // Redrawn anyway so the touching colour shows on DOWN.
            invalidate()
            return
        }
        currentValue = value
        invalidate()
        placeIndicator()
        // The listener is called last, after the thumb and indicator have moved.
        listener?.onValueChanged(currentValue)
    }
}
