/*
 * Streams hex-encoded audio chunks for one chat message into the player obtained for its tag,
 * while appending the same bytes to a cache file keyed by that tag. playHex is the entry point: it
 * decodes each chunk, queues an append to the cache file, and then either starts playback on the
 * first chunk or enqueues later ones. When the player's state listener reports true, the cached
 * PCM is converted to a WAV file beside it and the PCM file is deleted.
 */
package com.peldavex.ai.util.audio.streaming.beta2

import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import app.chat.message.ChatMessage
import com.peldavex.ai.http.api.AiInfoApi
import com.peldavex.ai.util.HashUtil
import com.peldavex.ai.util.AudioFileWriter
import com.tencent.bugly.crashreport.CrashReport
import app.storage.FileHelper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioPlaybackControllerBeta2(
    private val context: Context,
    private val scope: CoroutineScope,
    private val messageItem: ChatMessage.AudioAndTextMessage,
    private val aiInfo: AiInfoApi.Bean?,
    private val lifecycleOwner: LifecycleOwner,
) {
    /**
     * The tag joins the read text, the timbre id (empty when there is no aiInfo or no id) and the
     * message id, so the same text with another voice or message gets its own player and cache
     * file.
     */
    private val tag: String by lazy{ messageItem.readText+(aiInfo?.timbre_id ?: "")  +messageItem.id}

    private var playingTag:String?=null

    /**
     * The hash is appended directly to the cache directory string, with no separator added here.
     */
    private val filePath: String by lazy {
        "${FileHelper.getCacheDir(context)}${HashUtil.hash(tag)}"
    }
    private val player: StreamingAudioPlayer by lazy {
        AudioPlayerManagerBeta2.getOrCreatePlayer(tag)
    }

    /**
     * Building the observer reads the lazy player, so the player is fetched when this controller
     * is constructed.
     */
    private val observer= PlayerLifecycleObserver(player, tag)

    private var file: File?=null
    private var startJob: Job? = null
    private var cacheJob: Job? = null
    /**
     * Lets only the first chunk start playback; the state listener resets it to false, so a later
     * chunk starts playback again.
     */
    private val started:AtomicBoolean = AtomicBoolean(false)
    init {
        // 在初始化时添加观察者（确保只添加一次）
        lifecycleOwner.lifecycle.addObserver(observer)
    }
    /**
     * The file is created on the caller's thread. Each append job joins the one before it, so if
     * chunks A then B arrive, B is written only after A.
     */
    private fun writeToFile(byte: ByteArray){
        if(file==null){
            val newFile= File(filePath)
            if(!newFile.exists()){
                newFile.createNewFile()
            }
            file=newFile
        }
        val previousJob = cacheJob
        cacheJob = scope.launch(Dispatchers.IO) {
            previousJob?.join()
            try {
                // Append mode makes each chunk extend the file instead of replacing it; failures
                // are reported through logError and are not rethrown.
                FileOutputStream(file,true).use { output ->
                    output.write(byte)
                    output.flush()
                }
            }catch (e: Exception){
                logError("写入文件失败",e)
            }

        }
    }

    private fun checkAndPlayFromCache(): Boolean {
        val cacheFile = File(filePath)
        if (cacheFile.exists()) {
            scope.launch(Dispatchers.IO) {
            }
            return true
        }
        return false
    }

    private fun pendingPause(){
    }

    private fun convertPcmToWav() {
        scope.launch(Dispatchers.IO) {
            // The PCM file is deleted only when the conversion reports success.
            val outputPath = "$filePath.wav"
            val success = player.convertPcmToWavAsync(filePath, outputPath)
            if (success) {
                // 删除临时PCM文件
                File(filePath).delete()
            }
        }
    }
    /**
     * Detaches the observer, cancels pending playback and write jobs, then releases the player.
     */
    private fun release() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        startJob?.cancel()
        cacheJob?.cancel()
        player.release()
    }

    private fun startPlayback(byteArray: ByteArray){
        if(started.get()){
            return
        }
        // The flag is set before the coroutine runs, so a chunk that arrives before player.start
        // is enqueued by playHex instead of starting a second playback.
        started.set(true)
        player.restart()
        // The first chunk is enqueued before start, so the player has data as soon as it begins.
        player.enqueueAudio(byteArray)
        startJob=scope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main){
                    player.start()
                    playingTag=tag
                    started.set(true)
                    // Every callback clears the flag, but only a true result triggers the WAV
                    // conversion.
                    player.addStateListener(tag){b->
                        started.set(false)
                        if(b){
                            convertPcmToWav()
                        }
                    }
                }
            }catch (e: Exception){
                logError("播放失败",e)
            }
        }
    }
    /**
     * 获取设备信息（当前为占位值）
     */
    private fun getDeviceInfo(): String {
        return "DEVICE_INFO_PLACEHOLDER"
    }
    
    /**
     * 统一的错误日志记录和上报方法
     * @param eventName 事件名称
     * @param e 异常对象
     */
    private fun logError(eventName: String, e: Exception) {
        // 构建日志信息
        val logMessage = """
            === Audio Playback Error ===
            Message Tag: $tag            Error Message: ${e.message}            Stack Trace: ${Log.getStackTraceString(e)}            Device Info: ${getDeviceInfo()}        """.trimIndent()
        
        // 上报到Bugly
        CrashReport.postCatchedException(Exception("$eventName\n$logMessage"))
    }

    fun playHex(reHexData: String) {
        // 直接hex转byte然后写入文件
        val tmp = if(reHexData.length%2!=0){
            val tmp= StringBuilder(reHexData)
                .insert(0, "0")
            tmp.toString()
        }else{
            reHexData
        }
        val dataHex = AudioFileWriter.hexToBytes(tmp)
        writeToFile(dataHex)
        if (false == started.get()) {
            startPlayback(dataHex)
        } else {
            player.enqueueAudio(dataHex)
        }
    }
    /**
     * 检查缓存或标记待暂停
     */
    fun checkCacheOrPause() {
        if (checkAndPlayFromCache()) {
            // 缓存存在，无需等待
        } else {
            pendingPause()
        }
    }
}
