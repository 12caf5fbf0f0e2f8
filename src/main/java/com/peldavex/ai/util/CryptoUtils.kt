/*
 * Two stateless helpers: AES decryption of Base64 text with a UTF-8 key, and hex fingerprints of
 * the app's first signing certificate. The two fingerprint methods run the same steps and differ
 * only in the digest algorithm. Each returns uppercase hex bytes joined by colons, or null when
 * the package lookup or the digest algorithm fails.
 */
package com.peldavex.ai.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 *    desc   : 解密与签名工具类
 */
object CryptoUtils {

    /**
     * 解密
     *
     * @param content 密文
     * @param key     密钥
     */
    fun decryptAes(content: String, key: String): String {
        // Starts as the input, so a failure in cipher setup, Base64 decoding or decryption returns
        // the ciphertext unchanged instead of throwing.
        var originalString = content
        try {
            val cipher = Cipher.getInstance("AES/ECB/NoPadding")
            // The key's UTF-8 bytes are used directly as the AES key, so their count must be 16,
            // 24 or 32, or init throws and the input comes back.
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
            )
            // Under NoPadding the decoded bytes must be a multiple of 16, and no padding is
            // removed, so any fill bytes in the plaintext stay in the returned string.
            originalString = String(
                cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)),
                Charsets.UTF_8
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return originalString
    }

    /**
     * 获取应用签名的 SHA1 指纹
     */
    fun getSha1Signature(context: Context): String? {
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Only the first entry of the signatures array is hashed.
            val signature = packageInfo.signatures?.get(0)?.toByteArray()

            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(signature)

            val hexString = StringBuffer()
            for (b in publicKey) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // gives "FF" rather than "FFFFFFFF". A value like 10 gives "A", which is padded to
                // "0A".
                val hex = Integer.toHexString(0xFF and b.toInt()).uppercase(Locale.US)
                if (hex.length == 1) {
                    hexString.append('0')
                }
                hexString.append(hex).append(':')
            }
            // Drops the colon added after the last byte, so the 20-byte SHA1 digest gives 20*2 +
            // 19 = 59 characters.
            return hexString.substring(0, hexString.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 获取应用签名的 SHA-256 指纹
     */
    fun getSha256Signature(context: Context): String? {
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val signature = packageInfo.signatures?.get(0)?.toByteArray()

            // Same steps as getSha1Signature except the algorithm; the 32-byte digest gives a
            // 95-character string.
            val md = MessageDigest.getInstance("SHA-256")
            val publicKey = md.digest(signature)

            val hexString = StringBuffer()
            for (b in publicKey) {
                val hex = Integer.toHexString(0xFF and b.toInt()).uppercase(Locale.US)
                if (hex.length == 1) {
                    hexString.append('0')
                }
                hexString.append(hex).append(':')
            }
            return hexString.substring(0, hexString.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}
