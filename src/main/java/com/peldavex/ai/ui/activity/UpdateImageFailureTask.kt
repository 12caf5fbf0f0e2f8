/*
 * Toasts the throwable's message on the activity, then hides its dialog.
 */
package com.peldavex.ai.ui.activity

class UpdateImageFailureTask(
    private val activity: AiCreateActivity,
    private val e: Throwable
) {
    fun run() {
        activity.toast(e.message)
        activity.hideDialog()
    }
}
