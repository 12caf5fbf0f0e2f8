package com.peldavex.ai.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.resource.R

/**
 * Text that shows at most ctv_maxCollapsedLines lines (default 2, ending in an ellipsis) until it
 * is expanded to its full length. With ctv_autoToggle (default true) a tap toggles between the
 * two states after the click listener has run, so the listener sees the state before the tap.
 * Text that fits in the collapsed lines does not expand.
 */
class CollapsibleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface CollapsibleListener {
        fun onExpandChanged(isExpanded: Boolean)
    }

    private val maxCollapsedLines: Int
    private val autoToggle: Boolean
    private var expanded = false
    private var listener: CollapsibleListener? = null

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleTextView)
        maxCollapsedLines = array.getInt(R.styleable.CollapsibleTextView_ctv_maxCollapsedLines, 2)
        autoToggle = array.getBoolean(R.styleable.CollapsibleTextView_ctv_autoToggle, true)
        array.recycle()
        ellipsize = TextUtils.TruncateAt.END
        maxLines = maxCollapsedLines
        isClickable = true
    }

    fun setCollapsibleListener(listener: CollapsibleListener?) {
        this.listener = listener
    }

    fun isExpanded(): Boolean = expanded

    /** Back to the collapsed state; the listener hears of it. */
    fun reset() {
        setExpanded(false)
    }

    fun toggle() {
        setExpanded(!expanded)
    }

    override fun performClick(): Boolean {
        val handled = super.performClick()
        if (autoToggle) toggle()
        return handled
    }

    private fun setExpanded(expand: Boolean) {
        // Only text cut short by the collapsed line limit can expand.
        if (expand && !isTruncated()) return
        expanded = expand
        maxLines = if (expand) Int.MAX_VALUE else maxCollapsedLines
        listener?.onExpandChanged(expand)
    }

    private fun isTruncated(): Boolean {
        val layout = layout ?: return false
        if (layout.lineCount > maxCollapsedLines) return true
        val last = layout.lineCount - 1
        return last >= 0 && layout.getEllipsisCount(last) > 0
    }
}
