package com.peldavex.ai.ui.dialog

import android.content.Context
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import app.base.BaseDialog
import app.resource.R

/**
 *    desc   : 输入对话框：一个输入框，确定时把输入内容交给监听
 */
class InputDialog {

    class Builder(context: Context) : CommonDialog.Builder<Builder>(context) {

        private val inputView: EditText? by lazy { findViewById(R.id.edt_input) }

        private var listener: OnInputListener? = null

        init {
            setCustomView(R.layout.input_dialog)
            // The keyboard opens with the dialog, focused on the input.
            addOnShowListener(object : BaseDialog.OnShowListener {
                override fun onShow(dialog: BaseDialog) {
                    dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                    inputView?.requestFocus()
                }
            })
        }

        fun setPositiveText(text: CharSequence?): Builder = setConfirmText(text)

        fun setNegativeText(text: CharSequence?): Builder = setCancel(text)

        fun setMaxLength(maxLength: Int): Builder {
            inputView?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            return this
        }

        fun setOnInputListener(listener: OnInputListener?): Builder {
            this.listener = listener
            return this
        }

        /** Confirm passes the text on; cancel cancels the dialog, so its cancel listeners run. */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    listener?.onInput(dialog, inputView?.text?.toString() ?: "")
                }

                R.id.tv_ui_cancel -> dialog?.cancel()
            }
        }
    }

    interface OnInputListener {
        fun onInput(dialog: BaseDialog?, content: String)
    }
}
