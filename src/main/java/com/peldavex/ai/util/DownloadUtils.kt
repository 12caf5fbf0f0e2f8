/*
 * Wraps EasyHttp GET downloads bound to a LifecycleOwner and relays the library's start, success,
 * failure and end events to an optional DownloadCallback, ignoring progress. downloadVideo differs
 * only in first trimming the video cache through VideoCacheManager when it is over its limit. The
 * remaining helpers report that cache's size in readable units and clear it with a toast.
 */
package com.peldavex.ai.util

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.core.VideoCacheManager
import app.resource.AppResIds.StringRes
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.model.HttpMethod
import java.io.File

/*
 * 文件下载
 */
object DownloadUtils {
    /**
     * Only onError must be implemented; the other callbacks default to no-ops.
     */
    interface DownloadCallback {
        fun onStart() {}
        fun onSuccess(path: String?) {}
        fun onError(msg: String?)
        fun onFinish() {}
    }

    //文件下载
    fun downloadFile(
        owner: LifecycleOwner?, url: String?, dstPath: String?, callback: DownloadCallback?
    ) {
        // A null owner or an empty url or path returns without firing any callback, so callers get
        // no onFinish in that case.
        if (owner == null
            || url.isNullOrEmpty()
            || dstPath.isNullOrEmpty()
        ) return
        val file = File(dstPath)
        // Resumable transfer is on, so a partial file already at dstPath can be continued rather
        // than fetched again from the start.
        EasyHttp.download(owner).method(HttpMethod.GET).file(file).url(url).resumableTransfer(true)
            .listener(object : OnDownloadListener {
                override fun onDownloadStart(file: File) {
                    callback?.onStart()
                }

                override fun onDownloadProgressChange(file: File, progress: Int) {
                }

                override fun onDownloadSuccess(file: File) {
                    callback?.onSuccess(file.path)
                }

                override fun onDownloadFail(file: File, throwable: Throwable) {
                    callback?.onError(throwable.message)
                }

                override fun onDownloadEnd(file: File) {
                    callback?.onFinish()
                }
            })
            .start()
    }

    //视频下载
    fun downloadVideo(
        owner: LifecycleOwner?,
        url: String?,
        dstPath: String?,
        context: Context?,
        callback: DownloadCallback?
    ) {
        if (owner == null
            || url.isNullOrEmpty()
            || dstPath.isNullOrEmpty())return
        val file = File(dstPath)
        // Trimming runs only when a context is given, and before the request starts, so a null
        // context skips cache housekeeping but still downloads.
        context?.let {
            if (VideoCacheManager.isOverLimit(it)) { VideoCacheManager.trimCache(it) }
        }
        EasyHttp.download(owner).method(HttpMethod.GET).file(file).url(url).resumableTransfer(true)
            .listener(object : OnDownloadListener {
                override fun onDownloadStart(file: File) {
                    callback?.onStart()
                }

                override fun onDownloadProgressChange(file: File, progress: Int) {
                }

                override fun onDownloadSuccess(file: File) {
                    callback?.onSuccess(file.path)
                }

                override fun onDownloadFail(file: File, throwable: Throwable) {
                    callback?.onError(throwable.message)
                }

                override fun onDownloadEnd(file: File) {
                    callback?.onFinish()
                }
            })
            .start()
    }


    fun getCacheSize(context: Context): String{
        return formatFileSize(VideoCacheManager.getCacheSize(context))
    }

    @SuppressLint("DefaultLocale")
    fun formatFileSize(sizeBytes: Long): String {
        // Thresholds are powers of 1024: 1023 gives 1023B, 1536 gives 1.50KB and 5242880 gives
        // 5.00MB. The two decimals use the default locale, so the separator may be a comma.
        if(sizeBytes < 1024L) {
            return "${sizeBytes}B"
        } else if(sizeBytes < 1024L * 1024L) {
            val sizeKB = sizeBytes.toDouble() / 1024.0
            return "${"%.2f".format(sizeKB)}KB"
        } else if(sizeBytes < 1024L * 1024L * 1024L) {
            val sizeMB = sizeBytes.toDouble() / (1024.0 * 1024.0)
            return "${"%.2f".format(sizeMB)}MB"
        } else {
            val sizeGB = sizeBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
            return "${"%.2f".format(sizeGB)}GB"
        }
    }
    fun clearVideoCache(context: Context?){
        // A null context does nothing, neither clearing the cache nor showing the toast.
        if (context != null){
            VideoCacheManager.clearCache(context)
            ToastUtils.toast(context.getString(StringRes.toast_video_cache))
        }

    }

}
