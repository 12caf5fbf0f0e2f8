/*
 * Builds a payment-success dialog with a settable title and content, and the confirm button closes
 * it.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.resource.R
import app.base.BaseDialog

/**
 * 支付成功
 */
class PaySucceedDialogs {

    class PaySucceedDialog(context: Context) : BaseDialog.Builder<PaySucceedDialog>(context) {
        val titleText: TextView? by lazy { findViewById(R.id.tvTitle) }
        private val contentText: TextView? by lazy { findViewById(R.id.tvContent) }

        private var listener: PaySucceedListener? = null

        init {
            setContentView(R.layout.pay_succeed_dialog)
            setOnClickListener(R.id.tvBtnConfirm)
        }

        /**
         * Stores the listener and returns the builder so calls can be chained.
         */
        fun setListener(listener: PaySucceedListener?): PaySucceedDialog {
            this.listener = listener
            return this
        }

        fun setTitle(title: CharSequence?): PaySucceedDialog {
            // Writes straight to the view, which is created lazily on first access.
            titleText?.text = title
            return this
        }

        fun setContent(content: CharSequence?): PaySucceedDialog {
            contentText?.text = content
            return this
        }

        /**
         * Confirm only dismisses the dialog.
         */
        override fun onClick(view: View) {
            if (view.id == R.id.tvBtnConfirm) {
                dismiss()
            }
        }
    }

    /**
     * Callback type that receives the dialog on confirm.
     */
    interface PaySucceedListener {
        fun onConfirm(dialog: BaseDialog?)
    }

}
