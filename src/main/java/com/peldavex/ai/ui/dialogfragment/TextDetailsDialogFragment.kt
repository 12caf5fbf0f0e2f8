/*
 * Shows a full-window dialog with a title, an optional subtitle, scrollable body text and a close
 * button. Builder takes the window settings plus the three texts. build() applies the settings
 * through applyTo and copies the texts into the new fragment's private fields. onViewCreated then
 * reads those fields once, after inflation, to set each view's visibility and text. Texts must
 * therefore be given to the Builder before build(), because the fragment exposes no other setter
 * for them.
 */
package com.peldavex.ai.ui.dialogfragment

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import anim.DialogAnimation
import base.BaseDialog2
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import app.resource.AppResIds

class TextDetailsDialogFragment : BaseDialog2() {
    class Builder : BaseDialog2.Builder<TextDetailsDialogFragment> {
        /**
         * Presets no dim, the default dialog animation and fixed gravity, width and height values,
         * the same starting window as the FAQ dialog.
         */
        constructor(context: Context) : super(context) {
            setGravity(17)
            setWidth(-1)
            setHeight(-1)
            setWindowAnimations(DialogAnimation.defaultStyle())
            setDimAmount(0f)
        }

        /**
         * These start null and are copied as they are, so a text never set replaces the fragment's
         * empty-string default with null.
         */
        private var title: String? = null
        private var subtitle: String? = null
        private var content: CharSequence? = null
        fun setTitle(value: String?): Builder {
            title = value
            return this
        }
        fun setSubtitle(value: String?): Builder {
            subtitle = value
            return this
        }
        fun setContent(value: CharSequence?): Builder {
            content = value
            return this
        }

        /**
         * Inside apply, the bare names title, subtitle and content refer to the fragment's own
         * fields, because the fragment is the nearer receiver; this@Builder picks the builder's
         * values.
         */
        override fun build(): TextDetailsDialogFragment {
            return TextDetailsDialogFragment().apply {
                applyTo(this)
                title = this@Builder.title
                subtitle = this@Builder.subtitle
                content = this@Builder.content
            }
        }
    }

    /**
     * The empty-string defaults stay only when the fragment is created without going through this
     * Builder.
     */
    private var title: String? = ""
    private var subtitle: String? = ""
    private var content: CharSequence? = ""

    override fun onCreateView(
        inf: LayoutInflater,
        vg: ViewGroup?,
        sis: Bundle?
    ): View? {
        return inf.inflate(AppResIds.LayoutRes.text_details_dialogfragment, vg, false)
    }

    override fun onViewCreated(view: android.view.View, bundle: android.os.Bundle?) {
        super.onViewCreated(view, bundle)
        ImmersionBar
            .with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        val titleView = lazy { findTitleView(view) }
        val subtitleView = lazy { findSubtitleView(view) }
        val contentView = lazy { findContentView(view) }
        val closeButton = lazy { findCloseButton(view) }
        // Lets the content view scroll text that is taller than the view itself.
        getContentView(contentView)?.movementMethod = ScrollingMovementMethod()
        // A blank title keeps its space, a blank subtitle is removed from the layout.
        if (title.isNullOrBlank()) {
            getTitleView(titleView)?.visibility = View.INVISIBLE
        } else {
            getTitleView(titleView)?.visibility = View.VISIBLE
        }
        if (subtitle.isNullOrBlank()) {
            getSubtitleView(subtitleView)?.visibility = View.GONE
        } else {
            getSubtitleView(subtitleView)?.visibility = View.VISIBLE
        }
        // Text is set whatever the visibility, so a hidden view still holds the null or blank
        // value.
        getTitleView(titleView)?.text = title
        getSubtitleView(subtitleView)?.text = subtitle
        getContentView(contentView)?.text = content
        getCloseButton(closeButton)?.setOnClickListener { v ->
            onCloseClick(this, v)
        }
    }

    companion object {
        private fun findTitleView(view: android.view.View): android.widget.TextView? {
            return view.findViewById(AppResIds.IdRes.tvTitle)
        }
        private fun getTitleView(value: Lazy<android.widget.TextView?>): android.widget.TextView? {
            return value.value
        }

        private fun findSubtitleView(view: android.view.View): android.widget.TextView? {
            return view.findViewById(AppResIds.IdRes.tvLittle)
        }
        private fun getSubtitleView(value: Lazy<android.widget.TextView?>): android.widget.TextView? {
            return value.value
        }

        private fun findContentView(view: android.view.View): android.widget.TextView? {
            return view.findViewById(AppResIds.IdRes.tvContent)
        }
        private fun getContentView(value: Lazy<android.widget.TextView?>): android.widget.TextView? {
            return value.value
        }

        private fun findCloseButton(view: android.view.View): android.widget.ImageView? {
            return view.findViewById(AppResIds.IdRes.ivBtnClose)
        }
        private fun getCloseButton(value: Lazy<android.widget.ImageView?>): android.widget.ImageView? {
            return value.value
        }

        /**
         * Dismisses the dialog; the tapped view is not used.
         */
        private fun onCloseClick(self: TextDetailsDialogFragment, view: android.view.View) {
            with(self) {
                dismiss()
            }
        }
    }
}
