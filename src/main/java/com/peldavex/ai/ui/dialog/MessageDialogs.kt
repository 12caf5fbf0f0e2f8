/*
 * Builds a message dialog on CommonDialog.Builder whose custom layout holds a single TextView for
 * the message. Each setter changes that TextView and returns the builder for chaining. onClick
 * sends confirm and cancel taps to an OnMessageClickListener after calling autoDismiss.
 * setScrollable and setLinkable both assign a movementMethod, so whichever is called last decides
 * how the text reacts to touch.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.os.Build
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resource.AppResIds
import app.base.BaseDialog

/**
 *    desc   : 一个消息对话框
 */
class MessageDialogs {

    class MessageDialog(context: Context) : CommonDialog.Builder<MessageDialog>(context) {

        /**
         * Looked up lazily, after init has applied the custom layout.
         */
        private val messageView by lazy { findViewById<TextView>(AppResIds.IdRes.tv_message_message) }

        private var listener: OnMessageClickListener? = null

        init {
            setCustomView(AppResIds.LayoutRes.message_dialog)
        }

        fun setDialogCancelable(cancel: Boolean): MessageDialog {
            setCancelable(cancel)
            return this
        }

        fun setListener(listener: OnMessageClickListener?): MessageDialog {
            this.listener = listener
            return this
        }

        fun setMessage(messageRes: Int): MessageDialog {
            // The resource id is resolved to a string here and then passes through the same path
            // as setMessageText.
            return setMessageText(getString(messageRes))
        }

        fun setMessageText(message: CharSequence?): MessageDialog {
            messageView?.text = message
            return this
        }

        fun setDefaultTextColor(): MessageDialog {
            messageView?.setTextColor(ContextCompat.getColor(context, AppResIds.ColorRes.cr_111827))
            return this
        }

        fun setMessageGravity(textGravity: Int): MessageDialog {
            messageView?.gravity = textGravity
            return this
        }

        /**
         * 设置文本框可以滚动
         */
        fun setScrollable(): MessageDialog {
            // Caps the visible height at seven lines, and ScrollingMovementMethod lets the rest
            // scroll. The scrollbar tweaks below apply only from Android Q and S onward and are
            // skipped on older releases.
            messageView?.maxLines = 7
            messageView?.movementMethod = ScrollingMovementMethod()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                messageView?.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                messageView?.isScrollbarFadingEnabled = false
            }
            return this
        }

        /**
         * 设置文本并使其中的链接可以点击
         */
        fun setLinkable(text: CharSequence?): MessageDialog {
            messageView?.text = text
            messageView?.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight means a tapped link shows no coloured highlight.
            messageView?.highlightColor = ContextCompat.getColor(context, AppResIds.ColorRes.transparent)
            return this
        }

        override fun onClick(view: View) {
            // Taps on any other view fall through with no action and do not dismiss.
            when (view.id) {
                AppResIds.IdRes.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onConfirm(dialog)
                }

                AppResIds.IdRes.tv_ui_cancel -> {
                    autoDismiss()
                    listener?.onCancel(dialog)
                }
            }
        }
    }

    interface OnMessageClickListener {

        fun onConfirm(dialog: BaseDialog?)

        /**
         * Has an empty default, so only onConfirm must be implemented.
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
