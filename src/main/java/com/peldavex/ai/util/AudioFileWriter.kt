/*
 * Converts hex or Base64 text of audio into bytes and writes them to a file, replacing what it
 * held before. writeHexFile runs hexToBytes and then writeAudioFile, which returns the file.
 * writeBase64File decodes and writes on its own and returns nothing.
 */
package com.peldavex.ai.util

import android.util.Base64
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object AudioFileWriter {
    //hex转byte
    fun hexToBytes(hexString: String): ByteArray {
        try {
            // 预处理：补零对齐
            val processHex = hexString.padStart(
                length = hexString.length + hexString.length % 2,
                padChar = '0'
            )

            return ByteArray(processHex.length / 2).apply {
                for (i in indices step 1) {
                    // 直接计算字节值
                    val high = Character.digit(processHex[i * 2], 16) shl 4
                    val low = Character.digit(processHex[i * 2 + 1], 16)
                    this[i] = (high + low).toByte()
                }
            }
        }catch (e:Exception){
            // Failures go to the crash reporter, and the caller then gets an empty array.
            CrashReport.postCatchedException(e)
        }
        return byteArrayOf()
    }

    fun writeBase64File(file: File, audioData: String?){
        val bytes: ByteArray = Base64.decode(audioData, Base64.DEFAULT)
        try {
            FileOutputStream(file).use { fos ->
                fos.write(bytes)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    fun writeHexFile(file: File, audioData: String){
        writeAudioFile(file,hexToBytes(audioData))
    }
    /**
     * 将音频数据写入指定文件
     * @param file 目标文件
     * @param audioData 音频数据（字节数组）
     * @return 返回目标文件
     */
    fun writeAudioFile(file: File, audioData: ByteArray): File {
        try {
            // Overwrites any existing content. On an IOException the partial file is removed, so
            // no caller finds it as a cached sound.
            FileOutputStream(file).use { fos ->
                fos.write(audioData)
                fos.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
        }
        return file
    }
}
