package com.peldavex.ai.util

import java.security.MessageDigest

object HashUtil {

    private const val HEX = "0123456789abcdef"

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits (leading zeros kept), so the same text
     * always names the same cache file and signatures match the server's MD5.
     */
    fun hash(value: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(value.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            val v = b.toInt() and 0xff
            sb.append(HEX[v shr 4]).append(HEX[v and 0x0f])
        }
        return sb.toString()
    }
}
