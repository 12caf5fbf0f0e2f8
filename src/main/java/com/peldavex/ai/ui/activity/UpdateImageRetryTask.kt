/*
 * Toasts the upload-failed-again string on the activity, then hides its dialog.
 */
package com.peldavex.ai.ui.activity

import app.resource.R

class UpdateImageRetryTask(
    private val activity: AiCreateActivity
) {
    fun run() {
        activity.toast(activity.getString(R.string.ai_upload_failed_again))
        activity.hideDialog()
    }
}
