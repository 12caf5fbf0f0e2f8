/*
 * Renders views into bitmaps: a view at its current size, the decor view cropped below the status
 * bar, a container at its full content height, and two bitmaps joined top to bottom. Each capture
 * draws onto a Canvas backed by a new bitmap, so the views must already be laid out.
 * captureScrollableContent may change the layer type on API 34 and later, and restores it
 * afterward.
 */
package com.peldavex.ai.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.annotation.RequiresApi

object ScreenshotUtils {

    fun captureView(view: View): Bitmap {
        val width = view.width
        val height = view.height
        // Bitmap.createBitmap rejects a zero width or height, so calling this before layout
        // throws.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        view.draw(canvas)
        return bitmap
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun enableSoftwareLayer(view: ViewGroup) {
        // Sets a hardware layer only when the view reports it is not hardware accelerated;
        // otherwise the layer type is left alone.
        if (!view.isHardwareAccelerated) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }


    /**
     * capture screen content
     */
     fun captureScreen(activity: Activity): Bitmap? {
        val view = activity.window.decorView
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val drawingCache = view.drawingCache
        if (drawingCache == null) {
            return null
        }
        return try {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            // The visible frame's top is taken as the status bar height: a 63 px top on a 2400 px
            // display keeps rows 63 to 2399, 2337 rows. If the cache is smaller than the display
            // metrics, createBitmap throws and null is returned.
            val statusBarHeight = rect.top
            val displayMetrics = activity.resources.displayMetrics
            val screenshot = Bitmap.createBitmap(
                drawingCache,
                0,
                statusBarHeight,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels - statusBarHeight
            )
            screenshot
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            // Runs on both success and failure, so the cache is released and disabled again.
            view.destroyDrawingCache()
            view.isDrawingCacheEnabled = false
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Throws(IllegalStateException::class)
    fun captureScrollableContent(viewGroup: ViewGroup): Bitmap? {
        return try {
            // A ScrollView uses its first child's height; other groups sum measured child heights
            // plus vertical padding, so children of 400, 600 and 500 with 16 px padding top and
            // bottom give 1532.
            val height = when {
                viewGroup is ScrollView -> viewGroup.getChildAt(0)?.height ?: 0
                else -> viewGroup.run {
                    val paddings = paddingTop + paddingBottom
                    val childHeights = (0 until childCount).sumOf { i -> getChildAt(i).measuredHeight.toLong() }
                    childHeights.toInt() + paddings
                }
            }
            Bitmap.createBitmap(viewGroup.width.coerceAtLeast(1),
                height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)?.let { bitmap ->
                Canvas(bitmap).apply {
                    viewGroup.let {
                        translate(-it.scrollX.toFloat(), -it.scrollY.toFloat())
                        // Recorded so the finally block can put it back even if drawing throws; it
                        // is reset only when it actually changed.
                        val previousLayerType = viewGroup.layerType
                        try {
                            if (Build.VERSION.SDK_INT >= 34){
                                enableSoftwareLayer(viewGroup)
                            }

                            viewGroup.draw(this)
                        } finally {
                            if (viewGroup.layerType != previousLayerType) {
                                viewGroup.setLayerType(previousLayerType, null)
                            }
                        }
                    }
                }
                bitmap
            }
        } catch (e: OutOfMemoryError) {
            // Retry with a smaller pixel format sized to the visible area
            Bitmap.createBitmap(
                viewGroup.width, viewGroup.height,
                Bitmap.Config.RGB_565
            )?.also { viewGroup.draw(Canvas(it)) } ?: throw IllegalStateException("OOM with ARGB_8888 config")
        } catch (_: Exception) {
            // Any exception other than OutOfMemoryError makes the capture return null.
            null
        }
    }



    fun captureLinearLayout(viewGroup: ViewGroup): Bitmap? {
        // Sums laid-out child heights with no padding or margins.
        val totalHeight = (0 until viewGroup.childCount).sumOf { viewGroup.getChildAt(it).height }
        return Bitmap.createBitmap(viewGroup.width, totalHeight, Bitmap.Config.ARGB_8888).apply {
            viewGroup.draw(Canvas(this))
        }
    }

    fun stitchVertically(topBitmap: Bitmap, bottomBitmap: Bitmap): Bitmap? {
        val width = topBitmap.width
        val height = topBitmap.height + bottomBitmap.height
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        val topSrc = Rect(0, 0, width, topBitmap.height)
        val topDst = Rect(0, 0, width, topBitmap.height)
        val bottomSrc = Rect(0, 0, width, bottomBitmap.height)
        // The result is as wide as the top bitmap and as tall as both: 1080x800 over 1080x1200
        // gives 1080x2000, with the bottom image starting at y = 800.
        val bottomDst = RectF(0f, topBitmap.height.toFloat(), width.toFloat(), height.toFloat())
        canvas.drawBitmap(topBitmap, topSrc, topDst, null)
        canvas.drawBitmap(bottomBitmap, bottomSrc, bottomDst, null)
        return resultBitmap
    }

}
