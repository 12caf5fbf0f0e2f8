/*
 * Builds a consent dialog whose message colors two phrases and makes them tappable links, with
 * confirm and cancel buttons. The Builder does all setup in its init block: it inflates the
 * layout, finds each phrase in the message string, and adds a color span plus a click span that
 * opens BrowserActivity with a URL from AppConfig. Taps on the confirm or cancel button dismiss
 * the dialog and then notify the optional Listener. If locating or styling the phrases throws, the
 * error goes to CrashReport and the message keeps whatever spans were set before the failure.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.settings.AppConfig
import app.settings.ClickFilter
import app.resource.R
import com.peldavex.ai.common.activity.BrowserActivity
import com.tencent.bugly.crashreport.CrashReport
import app.base.BaseDialog

class PrivacyPolicyDialog {

    class Builder(context: Context) :
        CommonDialog.Builder<Builder?>(context) {
        /**
         * Lazy so the view is looked up only after setContentView has run in init.
         */
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }

        private var listener: Listener? = null

        init {
            setContentView(R.layout.agree_privacy_policy_dialog)

            messageView?.gravity = Gravity.START

            // Back presses and outside taps do not close it, so the user must pick a button.
            setCancelable(false)

            messageView?.movementMethod = ScrollingMovementMethod()
            setTitle(getString(R.string.dialog_title))
            val str = getString(R.string.dialog_dady_string)
            val spannableString = SpannableString(str)
            try {
                // A null string throws here, and a missing phrase gives -1, which makes setSpan
                // throw; both end up in the catch below.
                val font1Start = str!!.indexOf(getContext().getString(R.string.login_user_agreement), 0, false)
                // The end is exclusive: a phrase found at index 10 with length 4 gets spans over
                // 10 to 14.
                val font1End = font1Start + getContext().getString(R.string.login_user_agreement).length
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cr_f93551)),
                    font1Start, font1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // 协议
                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            BrowserActivity.start(getContext(), AppConfig.userProtocolUrl, getContext().getString(R.string.registration_agreement))
                        }
                    },
                    font1Start,
                    font1End,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                val font2Start = str.indexOf(getContext().getString(R.string.login_privacy_policy), 0, false)
                val font2End = font2Start + getContext().getString(R.string.login_privacy_policy).length
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.cr_f93551)),
                    font2Start, font2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // 隐私政策
                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            BrowserActivity.start(getContext(), AppConfig.privacyProtocolUrl, getContext().getString(R.string.privacy_policy))
                        }
                    },
                    font2Start,
                    font2End,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }
            messageView?.text = spannableString
            // Replaces the ScrollingMovementMethod set earlier; LinkMovementMethod also scrolls
            // and dispatches taps to the ClickableSpans.
            messageView?.movementMethod = LinkMovementMethod.getInstance() //设置超链接可点击

            messageView?.highlightColor = ContextCompat.getColor(getContext(), R.color.transparent) //设置点击后的颜色为透明
        }

        /**
         * Returns the builder so calls can be chained; passing null removes the callback.
         */
        fun setListener(listener: Listener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Only confirm is throttled by ClickFilter. The dialog is dismissed before the listener
         * runs, so the listener receives a dialog that is already closed.
         */
        override fun onClick(view: View) {
            val viewId = view.id
            if (viewId == R.id.tv_ui_confirm) {
                if (ClickFilter.isFastClick(view)) return
                dismiss()
                if (null != listener) {
                    listener!!.onConfirm(getDialog())
                }
            } else if (viewId == R.id.tv_ui_cancel) {
                dismiss()
                if (null != listener) {
                    listener!!.onCancel(getDialog())
                }
            }
        }
    }

    interface Listener {
        fun onConfirm(dialog: BaseDialog?)
        /**
         * Default no-op, so implementers only have to handle confirmation.
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
