/*
 * Puts plain text on the system clipboard, either with a copied toast shown through Toaster or
 * silently; both methods do nothing when the context is null or the text is null or empty.
 */
package com.peldavex.ai.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.hjq.toast.Toaster

object ClipboardUtils {

    fun copyToClipboard(context: Context?, text: String?, label: String? = "UID") {
        if (text.isNullOrEmpty() || context == null) return

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)

        Toaster.show(context.getString(app.resource.R.string.toast_copied))
    }

    fun copyToClipboardSilently(context: Context?, text: String?) {
        if (text.isNullOrEmpty() || context == null) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Unlike copyToClipboard, the clip label is empty and no toast is shown.
        val clip = ClipData.newPlainText("", text)
        clipboard.setPrimaryClip(clip)
    }
}
