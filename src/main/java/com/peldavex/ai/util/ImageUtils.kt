/*
 * Reads EXIF rotation from image files and uses it to report oriented dimensions, rotate bitmaps
 * and write upright PNG copies into the app cache directory. readExifRotation feeds both
 * getImageSize and fixImageOrientation, and both then go through rotateBitmap. rotateBitmap
 * recycles its input when it produces a new bitmap, so callers must use only the returned one.
 */
package com.peldavex.ai.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import app.core.ActivityStack
import app.storage.FileHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    fun readExifRotation(path: String?): Int {
        var angle  = 0
        try {
            // Only the 90, 180 and 270 rotations map to angles; flips, normal and unknown tags
            // stay 0, as does an IOException. A null path throws NullPointerException from !!,
            // which this catch does not cover.
            val exif = ExifInterface(path!!)
            val ort = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            when (ort) {
                ExifInterface.ORIENTATION_ROTATE_90 -> { angle = 90 }
                ExifInterface.ORIENTATION_ROTATE_180-> { angle = 180 }
                ExifInterface.ORIENTATION_ROTATE_270 -> {angle = 270 }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return angle
    }

    fun getImageSize(path: String?): IntArray {
        val size = IntArray(2)
        try {
            val option = BitmapFactory.Options()
            option.inJustDecodeBounds = true
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeFile(path, option)

            val width = option.outWidth
            val height = option.outHeight

            //读取图片方向
            val angle: Int = readExifRotation(path)

            //如果图片方向正常，直接返回原大小
            if (angle == 0) {
                size[0] = width
                size[1] = height
            } else {
                val hh = 800f
                val ww = 480f
                var be = 1
                // The 800x480 limits are swapped for quarter turns. For 4000x3000 at 90 degrees,
                // maxWidth is 800 and be is 5. The decoder rounds sample sizes down to a power of
                // two, so it decodes 1000x750, and rotation yields 750x1000: the downsampled size,
                // not the original.
                val maxWidth = if (angle == 90 || angle == 270) hh else ww
                val maxHeight = if (angle == 90 || angle == 270) ww else hh

                // A square image matches neither branch and is decoded at full size.
                if (width > height && width > maxWidth) {
                    be = (width / maxWidth).toInt()
                } else if (width < height && height > maxHeight) {
                    be = (height / maxHeight).toInt()
                }

                if (be <= 0) {
                    be = 1
                }

                val op = BitmapFactory.Options()
                op.inSampleSize = be
                op.inDither = true
                op.inPreferredConfig = Bitmap.Config.ARGB_8888
                val bitmap = BitmapFactory.decodeFile(path, op)
                val imgBm = rotateBitmap(bitmap, angle)

                size[0] = imgBm.width
                size[1] = imgBm.height
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    fun rotateBitmap(bm: Bitmap, orientationDegree: Int): Bitmap {
        val m = Matrix()
        m.postRotate(orientationDegree.toFloat())
        var bitmap: Bitmap?
        try {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
        }catch (e: OutOfMemoryError) {
            e.printStackTrace()
            bitmap = null
        }
        if (bitmap == null) {
            bitmap = bm
        }
        // createBitmap may return the source itself, as for an identity matrix, and the OOM
        // fallback also returns bm; only a distinct new bitmap triggers recycling.
        if (bm != bitmap) {
            bm.recycle()
        }
        return bitmap
    }

    fun fixImageOrientation(path: String?): String? {
        try {
            // Decoding happens before the angle check. A null decode result fails the non-null
            // Bitmap type and lands in the catch, which returns the original path.
            val originalBitmap: Bitmap = BitmapFactory.decodeFile(path, null)
            val angle = readExifRotation(path)
            if (angle == 0) return path
            val rotatedBitmap = rotateBitmap(originalBitmap, angle)
            val outDirPath = FileHelper.getFileName(path)
            // The copy keeps the source file name inside the cache directory; if the file cannot
            // be created, the original path is returned.
            val outputFile = FileHelper.createFile(outDirPath ?: "", FileHelper.getCacheDir(ActivityStack.getInstance().getApplication())) ?: return path
            saveBitmapAsPng(outputFile, rotatedBitmap)
            rotatedBitmap.recycle()
            return outputFile.absolutePath
        } catch (e: Exception) {
            return path
        }
    }

    fun saveBitmapAsPng(outFile: File, bitmap: Bitmap): File {
        if (!outFile.exists() || outFile.isDirectory()) {
            val parent = outFile.parentFile
            if (parent != null) {
                parent.mkdirs()
            }
        }
        var outputStream: FileOutputStream? = null
        try {
            // deleteOnExit only marks the file for removal when the VM exits; the stream
            // constructor below truncates any existing content.
            outFile.deleteOnExit()
            outFile.createNewFile()
            outputStream = FileOutputStream(outFile)
            // The quality value is ignored for lossless PNG.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw IOException("PNG compression failed")
            }
            outputStream.flush()
        } catch (e: IOException) {
            outFile.deleteOnExit()
            throw e
        } finally {
            outputStream?.apply {
                // Close failures are only logged, not rethrown.
                try {
                    this.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    outFile.deleteOnExit()
                }
            }
        }
        // Writing errors are thrown to the caller.
        return outFile
    }

}
