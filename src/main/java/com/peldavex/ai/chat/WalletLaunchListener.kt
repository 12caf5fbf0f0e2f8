/*
 * Opens the wallet screen when a message dialog is confirmed, using the context given at
 * construction.
 */
package com.peldavex.ai.chat

import android.content.Context
import com.peldavex.ai.ui.activity.WalletActivity
import com.peldavex.ai.ui.dialog.MessageDialogs
import app.base.BaseDialog

class WalletLaunchListener(
    private val context: Context
) : MessageDialogs.OnMessageClickListener {
    override fun onConfirm(dialog: BaseDialog?) {
        WalletActivity.start(context)
    }
}
