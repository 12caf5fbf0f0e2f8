package com.peldavex.ai.util

import com.hjq.toast.Toaster

/**
 * Toasts by kind, over Toaster. Null or blank text shows nothing, so a missing error message
 * never shows an empty toast.
 */
object ToastUtils {

    fun toast(text: CharSequence?) {
        show(text)
    }

    // 提示用户稍候或操作未完成（失败、处理中）
    fun toastWait(text: CharSequence?) {
        show(text)
    }

    fun toastSuccess(text: CharSequence?) {
        show(text)
    }

    fun toastInfo(text: CharSequence?) {
        show(text)
    }

    private fun show(text: CharSequence?) {
        if (text.isNullOrBlank()) return
        Toaster.show(text)
    }
}
