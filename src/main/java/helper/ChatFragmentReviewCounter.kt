package helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.base.BaseDialog
import app.resource.R
import com.peldavex.ai.ui.dialog.MessageDialogs
import com.tencent.mmkv.MMKV

/**
 * Counts the messages the user sends in chats; at the REVIEW_AT-th one it asks, once, for a rating
 * in the app store.
 */
class ChatFragmentReviewCounter(private val context: Context) {

    private companion object {
        const val KEY_COUNT = "kv_chat_review_count"
        const val KEY_ASKED = "kv_chat_review_asked"
        const val REVIEW_AT = 30
    }

    /** Counts one sent message. */
    fun tick() {
        val store = MMKV.defaultMMKV()
        if (store.getBoolean(KEY_ASKED, false)) return
        val count = store.getInt(KEY_COUNT, 0) + 1
        store.putInt(KEY_COUNT, count)
        if (count < REVIEW_AT) return
        store.putBoolean(KEY_ASKED, true)
        MessageDialogs.MessageDialog(context)
            .setTitle(context.getString(R.string.chat_review_title))
            .setMessageText(context.getString(R.string.chat_review_content))
            .setConfirmText(context.getString(R.string.chat_review_go))
            .setListener(object : MessageDialogs.OnMessageClickListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    openStorePage()
                }
            })
            .show()
    }

    private fun openStorePage() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No store app on this device: nothing to open.
        }
    }
}
