/*
 * Hides the activity's dialog, then submits only when both headImage and bgImage are non-empty,
 * otherwise showing an upload-failed toast.
 */
package com.peldavex.ai.ui.activity

import app.resource.R

class UpdateImageSuccessTask(
    private val activity: AiCreateActivity
) {
    fun run() {
        activity.hideDialog()
        if (activity.headImage.isNullOrEmpty() || activity.bgImage.isNullOrEmpty()) {
            activity.toast(activity.getString(R.string.ai_upload_failed))
            return
        }
        activity.postSubmit()
    }
}
