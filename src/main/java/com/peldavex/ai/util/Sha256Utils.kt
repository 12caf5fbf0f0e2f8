/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters, two per
 * byte, or null after logging if the digest fails.
 */
package com.peldavex.ai.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Utils {

    fun sha256Hex(input: String): String? {
        return try {
            val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
            bytes.joinToString("") { "%02x".format(it) }
        }catch (e: NoSuchAlgorithmException) {
            e.printStackTrace();
            null
        }catch (e: Exception) {
            e.printStackTrace();
            null
        }
    }
}
