package app.storage

import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import app.core.ActivityStack
import app.resource.R
import com.peldavex.ai.util.HashUtil
import java.io.File
import java.io.FileOutputStream

/**
 * Files and cache folders. Folders live under the app's cache dir, are made on demand and are
 * returned with a trailing separator, so callers append a file name. A null context means the
 * application's.
 */
object FileHelper {

    private const val AUDIO_DIR = "audio"
    private const val TIMBRE_DIR = "timbre"
    private const val VIDEO_DIR = "video"

    /** True for an existing, non-empty file (an interrupted download leaves an empty one). */
    fun exists(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        return exists(File(path))
    }

    fun exists(file: File?): Boolean {
        return file != null && file.isFile && file.length() > 0
    }

    fun getCacheDir(context: Context?): String = dirPath(context, null)

    fun getAudioDir(context: Context?): String = dirPath(context, AUDIO_DIR)

    fun getTimbreDir(context: Context?): String = dirPath(context, TIMBRE_DIR)

    fun getVideoCachePath(context: Context?): String = dirPath(context, VIDEO_DIR)

    /** Where the audio at this url is kept: the audio dir, the url's hash, the url's extension. */
    fun getAudioPath(url: String?): String {
        val value = url ?: ""
        return getAudioDir(null) + HashUtil.hash(value) + extensionOf(value)
    }

    fun getFileName(path: String?): String? {
        if (path.isNullOrBlank()) return null
        return File(path).name
    }

    /** A File named fileName in dirPath (the folder is made; the file is not). Null for a blank name. */
    fun createFile(fileName: String, dirPath: String): File? {
        if (fileName.isBlank() || dirPath.isBlank()) return null
        val dir = File(dirPath)
        if (!dir.exists() && !dir.mkdirs()) return null
        return File(dir, fileName)
    }

    /** A Uri for a url, a Uri string or a plain file path. */
    fun parseUri(value: String?): Uri {
        if (value.isNullOrEmpty()) return Uri.EMPTY
        if (value.startsWith(File.separator)) return Uri.fromFile(File(value))
        return Uri.parse(value)
    }

    /**
     * The readable image file for a path, file:// or content:// string, as (path, message): the
     * message is empty when the image can be read, else the text to show.
     */
    fun resolveImagePath(path: String): Pair<String, String> {
        val context = ActivityStack.getInstance().getApplication()
        val realPath = when {
            path.startsWith(ContentResolver.SCHEME_CONTENT + "://") ->
                uriToFile(context, Uri.parse(path))?.absolutePath
            path.startsWith(ContentResolver.SCHEME_FILE + "://") -> Uri.parse(path).path
            else -> path
        }
        if (realPath.isNullOrEmpty() || !exists(realPath)) {
            return Pair(path, context.getString(R.string.toast_file_corruption))
        }
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(realPath, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return Pair(path, context.getString(R.string.toast_file_corruption))
        }
        return Pair(realPath, "")
    }

    /** Copies a content Uri into the cache dir; null if it can't be read. */
    fun uriToFile(context: Context, uri: Uri): File? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }
        }
        val name = displayName(context, uri)
            ?: (HashUtil.hash(uri.toString()) + extensionOf(uri.lastPathSegment ?: ""))
        val file = createFile(name, getCacheDir(context)) ?: return null
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { ins -> FileOutputStream(file).use { ins.copyTo(it) } }
            file
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    fun toBase64(file: File): String {
        return Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    private fun displayName(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(0) else null
                }
                ?.substringAfterLast(File.separatorChar)
                ?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        }
    }

    /** ".mp3" for ".../a.mp3?x=1"; "" when the last segment has no extension. */
    private fun extensionOf(url: String): String {
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        if (dot <= 0 || dot == name.length - 1) return ""
        val ext = name.substring(dot)
        return if (ext.length <= 6) ext else ""
    }

    private fun dirPath(context: Context?, name: String?): String {
        val ctx = context ?: ActivityStack.getInstance().getApplication()
        val dir = if (name == null) ctx.cacheDir else File(ctx.cacheDir, name)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath + File.separator
    }
}
