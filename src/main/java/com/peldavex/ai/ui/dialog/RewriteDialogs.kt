/*
 * Builds a bottom-anchored input sheet with no dim, for sending a rewrite message. The send button
 * is shown only while the trimmed text is non-empty. On show, after a short delay, it focuses the
 * field, opens the keyboard and puts the cursor at the end. Both the close and send buttons
 * dismiss the dialog before calling the listener.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import app.resource.R
import app.base.BaseDialog
import com.peldavex.widget.view.RegexEditText

class RewriteDialogs {
    interface RewriteListener {
        /**
         * Has an empty default, so implementers only need to provide onSend.
         */
        fun onClose(dialog: BaseDialog?) {}
        fun onSend(dialog: BaseDialog?, message: String)
    }

    class RewriteDialog(context: Context) : BaseDialog.Builder<RewriteDialog>(context),
        BaseDialog.OnShowListener {
        private val inputEdit: RegexEditText? by lazy { findViewById(R.id.edtInput) }
        private var listener: RewriteListener? = null

        private val sendButton: ImageView? by lazy { findViewById(R.id.ivBtnSend) }

        init {
            setContentView(R.layout.chat_rewrite_dialog)
            setOnClickListener(R.id.ivBtnSend, R.id.ivBtnClose);
            setGravity(Gravity.BOTTOM)
            setBackgroundDimAmount(0.0f)
            setOnShowListener(this)
            inputEdit?.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Setting text through setInputText also triggers this, so prefilled text shows
                // the send button right away. Whitespace-only input keeps it hidden.
                override fun afterTextChanged(text: android.text.Editable?) {
                    val content = text?.toString()?.trim()
                    if (content.isNullOrEmpty()) {
                        sendButton?.setVisibility(View.GONE)
                    } else {
                        sendButton?.setVisibility(View.VISIBLE)
                    }
                }
            })
        }

        override fun onShow(dialog: BaseDialog?) {
            // The 200 ms delay puts focus and the keyboard request after the dialog window has
            // been shown.
            inputEdit?.postDelayed({
                focusAndSelectInput()
            }, 200)
        }

        private fun focusAndSelectInput() {
            inputEdit?.requestFocus()
            showKeyboard(inputEdit)

            val length = inputEdit?.text?.length ?: 0
            // setSelection runs only for non-empty text and moves the cursor to the end.
            if (0 < length) {
                inputEdit?.setSelection(length)
            }
        }

        override fun onClick(view: View) {
            val id = view.id
            if (id == R.id.ivBtnClose) {
                dismiss();
                listener?.onClose(getDialog());
            } else if (id == R.id.ivBtnSend) {
                // The text is read after dismiss and sent untrimmed, so leading and trailing
                // spaces reach the listener.
                dismiss();
                val content = inputEdit?.text?.toString() ?: ""
                listener?.onSend(getDialog(), content);
            }
        }

        /**
         * Resolves the string resource and delegates to setInputText.
         */
        fun setInputTextRes(stringRes: Int): RewriteDialog {
            setInputText(getString(stringRes))
            return this
        }

        fun setInputText(inputText: CharSequence?): RewriteDialog {
            inputEdit?.setText(inputText)
            inputEdit?.text?.length
            return this
        }

        fun setListener(listener: RewriteListener?): RewriteDialog {
            this.listener = listener;
            return this;
        }

    }
}
