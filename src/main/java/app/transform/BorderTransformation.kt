package app.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Draws a white border [borderWidth] px wide along the edge of the bitmap, its corners rounded by
 * [cornerRadius] px. The picture itself is left as it is (crop and rounding come from the
 * transformations before this one).
 */
class BorderTransformation(
    private val borderWidth: Int,
    private val cornerRadius: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = borderWidth.toFloat()
        }
        // The stroke is centred on the path, so the rectangle is inset by half its width.
        val half = borderWidth / 2f
        canvas.drawRoundRect(
            RectF(half, half, width - half, height - half),
            cornerRadius.toFloat(), cornerRadius.toFloat(), paint
        )
        canvas.setBitmap(null)
        return result
    }

    override fun equals(other: Any?): Boolean =
        other is BorderTransformation && other.borderWidth == borderWidth && other.cornerRadius == cornerRadius

    override fun hashCode(): Int = ID.hashCode() * 31 * 31 + borderWidth * 31 + cornerRadius

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(cornerRadius).array())
    }

    private companion object {
        const val ID = "app.transform.BorderTransformation"
    }
}
