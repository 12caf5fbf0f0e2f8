/*
 * Collects the visible texts of a view tree and renders the activity, with any showing dialog
 * drawn over it, into a PNG file. Both screenTexts and capture first idle the main looper so that
 * work already posted to the UI has run. Each then reads the activity's decor view first and the
 * latest showing dialog's decor view second.
 */
package com.peldavex.ai

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** What a user sees: the texts on screen, and a PNG of the activity with its dialog on top. */
object Screens {
    /**
     * Walks the tree depth first in child order; a view that is not VISIBLE drops its whole
     * subtree, and blank texts are skipped, so a layout holding "A", a gone "B" and " " gives
     * ["A"].
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        // EditText and Button are TextViews, so typed input and button labels are collected too.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of the activity and, when one is showing, of its latest dialog. */
    fun screenTexts(activity: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        // The activity's texts come first and the dialog's follow, so callers that match with
        // contains or any are unaffected by where the dialog sits.
        return texts(activity.window.decorView) + (dialog?.window?.decorView?.let { texts(it) } ?: emptyList())
    }

    fun capture(activity: Activity, path: String): Bitmap {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // The size comes from the laid-out decor view; Bitmap.createBitmap throws if either side
        // is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialogView ->
            canvas.drawARGB(128, 0, 0, 0)
            canvas.save()
            // Centers the dialog on the activity: a 720x1280 root and a 600x400 dialog give an
            // offset of (60, 440).
            canvas.translate((root.width - dialogView.width) / 2f, (root.height - dialogView.height) / 2f)
            dialogView.draw(canvas)
            canvas.restore()
        }
        val file = File(path).absoluteFile
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect on the output.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file (${bitmap.width}x${bitmap.height})")
        return bitmap
    }
}
