/*
 * Sends user text to the chat endpoint as a signed form POST and streams the reply as server-sent
 * events. startSSEConnection starts a new thread, where buildFormBody adds a device id, a
 * timestamp in seconds and an MD5 sign. A RealEventSource then connects through the shared lazy
 * OkHttpClient. Exceptions raised before or during connect reach the listener's onFailure.
 */
package com.peldavex.ai.sse

import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSourceListener

/**
 * 用于连接继续发送消息给AI并获取回复的OkHttpEventSource流管理对象
 */
object SSEClient {
    private const val BASE_URL = "https://api.example/"
    private const val ENDPOINT = "test/sendToChat"
    /**
     * Both timeouts are read in TimeUnit.DAYS below, so the value 1 means a 24-hour limit.
     */
    private const val CONNECT_TIMEOUT = 1L //超时连接时间
    private const val READ_TIMEOUT = 1L

    private val deviceModel :String = Build.MODEL ?: "Unknown"
    private val osType : String = "Android"


    // OkHttpClient单例
    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.DAYS)
            .readTimeout(READ_TIMEOUT, TimeUnit.DAYS)
            .build()
    }

    // 设置请求参数体
    /**
     * equipment_id：系统类型+设备型号+当天日期，Base64编码后去除首尾空白
     * origin_type：Android
     * timestamp：unix时间戳（秒）
     * version："1.0.0"
     * language：“zh_cn”
     * sign：md5🔐        equipment_id+timestamp+content

     * content：用户输入的信息
     */
    private fun buildFormBody(content: String): RequestBody {
        val date = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val dateToday: String = date.format(Date())
        // 用于唯一表示设备
        val deviceId = String(Base64.encode((osType + deviceModel + dateToday).toByteArray(Charsets.UTF_8), Base64.DEFAULT))
        val equipment_id = deviceId.trim()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // The sign covers exactly the equipment_id, timestamp and content values sent in the form,
        // so all three must stay identical.
        val md5: String = generateMD5(equipment_id + timestamp + content)

        return FormBody.Builder()
            .add("equipment_id", equipment_id)
            .add("origin_type",osType)
            .add("timestamp",timestamp)
            .add("version","1.0.0")
            .add("language","zh_cn")
            .add("sign", md5)
            .add("content", content)
            .build()
    }

    private fun generateMD5(content: String): String {
        return try {
            // Each digest byte becomes two lowercase hex digits, giving a 32-character string.
            val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray())
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 启动一个指向Ai获取回复内容的OkHttpEventSource连接
     */
    fun startSSEConnection(content: String, listener: EventSourceListener) {
        Thread {
            try {
                val formBody = buildFormBody(content)
                val request = Request.Builder()
                    .url(BASE_URL + ENDPOINT)
                    .post(formBody)
                    .build()
                val eventSource = RealEventSource(request, listener)
                // 异步方式
                eventSource.connect(okHttpClient)
            } catch (e: Exception) {
                // The listener receives onFailure with a locally built EventSource and a null
                // Response.
                val safeListener = SafeEventSourceListener(listener)
                safeListener.onFailure(safeListener.createDummyEventSource(), e,null)
            }
        }.start()
    }
}
