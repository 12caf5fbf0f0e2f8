/*
 * Writes fileData with writeHexFile to a file named by HashUtil.hash(soundKey), appended directly
 * to the top activity's cache directory path; null data becomes an empty string.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.util.AudioFileWriter
import com.peldavex.ai.util.HashUtil
import app.core.ActivityStack
import app.storage.FileHelper
import java.io.File

private val SaveAudioFileLambda: (String, String?) -> Unit = { soundKey, fileData ->
    val filePath = FileHelper.getCacheDir(ActivityStack.getInstance().getTopActivity()) + HashUtil.hash(soundKey)
    val file = File(filePath)
    AudioFileWriter.writeHexFile(file, fileData ?: "")
}
