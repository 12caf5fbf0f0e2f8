/*
 * Extensions that convert between Uri, File and String; toFile throws unless the Uri has the file
 * scheme and a path.
 */
package app.uri

import android.net.Uri
import java.io.File

/**
 * 获取本地路径
 */
fun Uri.toFile(): File {
    require(scheme == "file") { "Uri lacks 'file' scheme: $this" }
    return File(requireNotNull(path) { "Uri path is null: $this" })
}

/**
 * 获取[Uri]地址
 */
fun File.toUri(): Uri = Uri.fromFile(this)

/**
 * 转化为Uri类
 */
fun String.toUri(): Uri = Uri.parse(this)
