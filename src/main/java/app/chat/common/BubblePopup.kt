package app.chat.common

import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.resource.R

/**
 * A speech bubble over a message's text, for editing what is read aloud: it opens with the text of
 * the view it is attached to, in an editable field, with cancel and confirm buttons; confirm hands
 * the edited text to the listener's onSubmit.
 *
 *     val popup = BubblePopup.Builder(textView).textColor(c).backgroundColor(bg).build()
 *     popup.setListener(listener)
 *     popup.show()
 */
class BubblePopup private constructor(builder: Builder) {

    interface Listener {
        /** Confirm was tapped with this text. */
        fun onSubmit(content: CharSequence?)

        /** The text field was touched to start editing. */
        fun onEditRequested()

        /** Cancel was tapped. */
        fun onCancel()

        /** The bubble went away (any way). */
        fun onDismiss()

        /** The bubble was shown. */
        fun onOpen()

        /** The bubble was closed by cancel or confirm. */
        fun onClose()

        fun onTextChanged(text: String?)

        fun onClick(v: View?)

        fun onLongClick(v: View?)
    }

    companion object {
        /** Drops the popup's listener, then dismisses it (so a submitted edit isn't undone by onDismiss); null does nothing. */
        fun release(popup: BubblePopup?) {
            popup ?: return
            popup.listener = null
            popup.dismiss()
        }
    }

    class Builder(private val anchor: View?) {
        internal var textColor = Color.BLACK
        internal var textSizeSp = 16f
        internal var backgroundColor = Color.WHITE
        internal var showArrow = true
        internal var selectable = false
        internal var clickable = true
        internal var outsideTouchable = true
        internal val target: View? get() = anchor

        fun textColor(color: Int): Builder = apply { textColor = color }

        fun textSize(sizeSp: Float): Builder = apply { textSizeSp = sizeSp }

        fun backgroundColor(color: Int): Builder = apply { backgroundColor = color }

        fun showArrow(show: Boolean): Builder = apply { showArrow = show }

        /** Whether the text in the bubble can be selected when it is not being edited. */
        fun selectable(selectable: Boolean): Builder = apply { this.selectable = selectable }

        /** Whether the bubble reacts to taps and long presses. */
        fun clickable(clickable: Boolean): Builder = apply { this.clickable = clickable }

        /** Whether a touch outside the bubble dismisses it. */
        fun outsideTouchable(touchable: Boolean): Builder = apply { outsideTouchable = touchable }

        fun build(): BubblePopup = BubblePopup(this)
    }

    private var anchor: View? = builder.target
    private var listener: Listener? = null
    private var closing = false
    private val window: PopupWindow
    private val editView: EditText

    init {
        val context = requireNotNull(builder.target ?: anchor) { "BubblePopup needs a view" }.context
        val density = context.resources.displayMetrics.density
        val pad = (12 * density).toInt()

        editView = EditText(context).apply {
            setTextColor(builder.textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSizeSp)
            background = null
            setTextIsSelectable(builder.selectable)
            minWidth = (200 * density).toInt()
            maxLines = 6
            setOnTouchListener { _, _ ->
                listener?.onEditRequested()
                false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    listener?.onTextChanged(s?.toString())
                }
            })
        }
        val cancel = button(context, context.getString(R.string.common_cancel), builder.textColor, pad) {
            listener?.onCancel()
            close()
        }
        val confirm = button(context, context.getString(R.string.common_confirm), builder.textColor, pad) {
            listener?.onSubmit(editView.text)
            close()
        }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END
            addView(cancel)
            addView(confirm)
        }
        val bubble = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad / 2)
            background = GradientDrawable().apply {
                setColor(builder.backgroundColor)
                cornerRadius = 12 * density
            }
            addView(editView)
            addView(buttons)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(bubble)
            if (builder.showArrow) addView(arrow(context, builder.backgroundColor, density))
            if (builder.clickable) {
                setOnClickListener { listener?.onClick(it) }
                setOnLongClickListener {
                    listener?.onLongClick(it)
                    true
                }
            }
        }
        window = PopupWindow(
            content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = builder.outsideTouchable
            if (!builder.outsideTouchable) {
                setTouchInterceptor { v, event ->
                    event.action == MotionEvent.ACTION_OUTSIDE || (event.action == MotionEvent.ACTION_DOWN &&
                        (event.x < 0 || event.x >= v.width || event.y < 0 || event.y >= v.height))
                }
            }
            isFocusable = true
            setOnDismissListener {
                listener?.onDismiss()
                if (closing) listener?.onClose()
                closing = false
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Moves the bubble to another view (a recycled row's text). */
    fun attachTo(view: View?) {
        anchor = view
    }

    /** Clears the edited text; the next show() starts from the view's text again. */
    fun reset() {
        editView.text = null
    }

    /** Shows the bubble above its view, with the view's current text. */
    fun show() {
        val view = anchor ?: return
        if (view.windowToken == null || window.isShowing) return
        editView.setText((view as? TextView)?.text)
        editView.setSelection(editView.text.length)
        val content = window.contentView
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val xOff = (view.width - content.measuredWidth) / 2
        val yOff = -(view.height + content.measuredHeight)
        window.showAsDropDown(view, xOff, yOff)
        listener?.onOpen()
    }

    fun dismiss() {
        if (window.isShowing) window.dismiss()
    }

    private fun close() {
        closing = true
        dismiss()
    }

    private fun button(
        context: android.content.Context,
        text: String,
        color: Int,
        pad: Int,
        onClick: () -> Unit
    ): TextView = TextView(context).apply {
        this.text = text
        setTextColor(color)
        setPadding(pad, pad / 2, 0, pad / 2)
        setOnClickListener { onClick() }
    }

    private fun arrow(context: android.content.Context, color: Int, density: Float): View {
        val w = 16 * density
        val h = 8 * density
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(w, 0f)
            lineTo(w / 2, h)
            close()
        }
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(w.toInt(), h.toInt())
            background = ShapeDrawable(PathShape(path, w, h)).apply { paint.color = color }
        }
    }
}
