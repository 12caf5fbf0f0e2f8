/*
 * Builds a bottom-anchored, undimmed dialog for typing a comment or a reply. The builder inflates
 * the layout, registers the send button for clicks and watches the text. While text changes, it
 * toggles the send button, shows a character counter above 400 characters and cuts input longer
 * than 500. When the dialog shows, the editor is focused and the keyboard opened after 200 ms.
 * Sending passes the trimmed text to the listener and clears the field. The listener is set
 * through setListener.
 */
package com.peldavex.ai.comment.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resource.AppResIds
import com.peldavex.widget.view.RegexEditText
import app.base.BaseDialog

class InputCommentDialog {

    /**
     * onSend receives the trimmed text when send is clicked; onTextChanged2 receives every edit
     * after the builder's own handling.
     */
    interface InputListener {
        fun onSend(dialog: BaseDialog?, content: String?)

        fun onTextChanged2(dialog: BaseDialog?, s: Editable?)
    }

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context), BaseDialog.OnShowListener {

        /**
         * The lazy lookup defers findViewById until first use, which in init comes after
         * setContentView; each view may be null if its id is missing from the layout.
         */
        private val editText by lazy {
            findEditText(this)
        }

        private val numberView by lazy {
            findNumberView(this)
        }

        private val sendParent by lazy {
            findSendParent(this)
        }

        private val sendButton by lazy {
            findSendButton(this)
        }

        private var listener: InputListener? = null

        init {
            setContentView(AppResIds.LayoutRes.input_comment_dialog)
            setOnClickListener(AppResIds.IdRes.iv_btn_send)
            setGravity(Gravity.BOTTOM)
            setBackgroundDimAmount(0f)

            addOnShowListener(this)
            //设置输入内容变化监听
            editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Text made only of whitespace hides the send button; for example, "   " trims
                    // to empty.
                    if (s?.toString()?.trim().isNullOrEmpty()) sendButton?.visibility = View.GONE
                    else sendButton?.visibility = View.VISIBLE

                    s?.let {
                        numberView?.text = "${it.length}/500"
                        // The counter appears only above 400 characters; for example, 401
                        // characters shows "401/500".
                        if (it.length > 400) {
                            numberView?.visibility = (View.VISIBLE)
                        } else {
                            numberView?.visibility = (View.GONE)
                        }
                        // At 501 or more characters the text is cut to its first 500 and the
                        // cursor moves to the end. setText re-enters afterTextChanged with 500
                        // characters, where no further cut happens.
                        if (it.length > 500) {
                            editText?.setText(it.subSequence(0, 500))
                            editText?.setSelection(500)
                        }

                    }

                    // The listener hears every change, including ones caused by truncation or
                    // clearing.
                    listener?.onTextChanged2(this@Builder.dialog, s)
                }
            })

        }

        private fun findNumberView(builder: Builder) = builder.findViewById<TextView>(AppResIds.IdRes.tv_input_num)

        private fun findEditText(builder: Builder) = builder.findViewById<RegexEditText>(AppResIds.IdRes.edt_input)

        private fun findSendButton(builder: Builder) = builder.findViewById<ImageView>(AppResIds.IdRes.iv_btn_send)

        private fun findSendParent(builder: Builder) = builder.findViewById<LinearLayout>(AppResIds.IdRes.ll_send_parent)

        /**
         * The cursor is moved to the end only when there is text, e.g. after setContent.
         */
        private fun focusAndShowKeyboard(builder: Builder) {
            builder.editText?.requestFocus()
            builder.showKeyboard(builder.editText)
            var mEditLength = builder.editText?.text?.length ?: 0
            if (mEditLength > 0) {
                builder.editText?.setSelection(mEditLength)
            }
        }

        override fun onShow(dialog: BaseDialog?) {
            // The delayed task is posted on the editor, so nothing is scheduled when editText is
            // null.
            editText?.postDelayed({
                focusAndShowKeyboard(this)
            }, 200)
        }

        override fun onClick(view: View) {
            val id = view.id

            if (id == AppResIds.IdRes.iv_btn_send) {
                // After sending, the field is cleared; the watcher then hides the send button and
                // notifies onTextChanged2.
                listener?.onSend(this@Builder.dialog, editText?.text.toString().trim())
                editText?.setText("")
            }
        }

        /**
         * 设置回复用户的输入提示
         */
        fun setReplyHint(replyName: String?): Builder {
            // A null or empty name gives the generic hint; otherwise the name is inserted into the
            // reply hint.
            if (replyName.isNullOrEmpty()) {
                editText?.hint =
                    context.getString(AppResIds.StringRes.chat_msg_friendly_comments)
            } else {
                editText?.hint =
                    context.getString(AppResIds.StringRes.chat_msg_reply_comments, replyName)
            }
            return this
        }

        /**
         * 设置默认内容
         * 1 初始化内容
         * 2 光标定位到最后一位字符之后
         */
        fun setContent(content: String?): Builder {
            // Null content becomes empty text, so the cursor is left alone.
            editText?.setText(content ?: "")
            editText?.text?.let {
                val len = it.length
                if (len > 0)
                    editText?.setSelection(len)
            }
            return this
        }

        /**
         * This replaces any previous listener, and null stops all callbacks.
         */
        fun setListener(listener: InputListener?): Builder {
            this.listener = listener
            return this
        }

    }
}
