package com.peldavex.ai.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import androidx.core.content.ContextCompat
import app.resource.R
import com.airbnb.lottie.LottieAnimationView

/**
 *    desc   : 状态布局：包住页面内容，在其上方显示加载中、空数据、错误等提示（布局 widget_status_layout）
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The panel over the content, made on first show. */
    private var mainLayout: ViewGroup? = null
    private var lottieView: LottieAnimationView? = null
    private var iconView: ImageView? = null
    private var hintView: TextView? = null
    private var retryView: TextView? = null

    private var retryListener: OnRetryListener? = null

    @ColorInt
    private var panelColor = ContextCompat.getColor(context, R.color.common_primary_color)
    private var opaque = true

    /** Set once a result (content, empty or error) is shown; a new explicit load clears it. */
    var resultShown = false

    fun show() {
        val layout = initLayout()
        if (layout.visibility != View.VISIBLE) layout.visibility = View.VISIBLE
        layout.bringToFront()
    }

    fun hide() {
        val layout = mainLayout ?: return
        lottieView?.cancelAnimation()
        layout.visibility = View.INVISIBLE
    }

    fun isShow(): Boolean = mainLayout?.visibility == View.VISIBLE

    /** Shows an icon instead of the animation. */
    fun setIcon(drawable: Drawable?) {
        val layout = initLayout()
        lottieView?.cancelAnimation()
        lottieView?.visibility = View.GONE
        iconView?.setImageDrawable(drawable)
        iconView?.visibility = if (drawable == null) View.GONE else View.VISIBLE
        layout.requestLayout()
    }

    /** Plays a Lottie animation from a raw resource instead of the icon. */
    fun setAnimResource(@RawRes id: Int) {
        initLayout()
        iconView?.visibility = View.GONE
        lottieView?.visibility = View.VISIBLE
        lottieView?.setAnimation(id)
        lottieView?.playAnimation()
    }

    fun setHint(text: CharSequence?) {
        initLayout()
        hintView?.text = text
        hintView?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setHintColor(@ColorInt color: Int) {
        initLayout()
        hintView?.setTextColor(color)
    }

    fun setHintVisible(visible: Boolean) {
        initLayout()
        hintView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The panel's background; the content under it doesn't show through an opaque colour. */
    fun setLayoutBackgroundColor(@ColorInt color: Int) {
        panelColor = color
        if (opaque) initLayout().setBackgroundColor(color)
    }

    /** A see-through panel leaves the content visible under the animation or hint. */
    fun setOpaque(opaque: Boolean) {
        this.opaque = opaque
        initLayout().setBackgroundColor(if (opaque) panelColor else Color.TRANSPARENT)
    }

    /** With a listener, the panel shows a retry button, and a tap on the panel retries too. */
    fun setOnRetryListener(listener: OnRetryListener?) {
        initLayout()
        retryListener = listener
        retryView?.visibility = if (listener == null) View.GONE else View.VISIBLE
    }

    private fun initLayout(): ViewGroup {
        mainLayout?.let { return it }
        val layout = LayoutInflater.from(context).inflate(R.layout.widget_status_layout, this, false) as ViewGroup
        lottieView = layout.findViewById(R.id.lav_loading)
        iconView = layout.findViewById(R.id.iv_status_icon)
        hintView = layout.findViewById(R.id.iv_status_text)
        retryView = layout.findViewById(R.id.iv_status_retry)
        val retry = OnClickListener { retryListener?.onRetry(this) }
        layout.setOnClickListener(retry)
        retryView?.setOnClickListener(retry)
        layout.setBackgroundColor(if (opaque) panelColor else Color.TRANSPARENT)
        layout.visibility = View.INVISIBLE
        addView(layout)
        mainLayout = layout
        return layout
    }

    fun interface OnRetryListener {
        fun onRetry(layout: StatusLayout)
    }
}
