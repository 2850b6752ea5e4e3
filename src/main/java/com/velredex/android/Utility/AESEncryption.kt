package com.velredex.android.Utility

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The chat's message encryption: AES in CBC mode with PKCS#5 padding under a thread's two keys,
 * its encoded key as the AES key and its public key as the IV (16 bytes each, as UserManager
 * makes them). Ciphertext travels as single-line Base64.
 */
class AESEncryption(key: ByteArray, iv: ByteArray) {
    private val secretKey = SecretKeySpec(key, "AES")
    private val ivSpec = IvParameterSpec(iv)

    fun encrypt(plainText: String?): String {
        val encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal((plainText ?: "").toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    /**
     * The plain text of a message; an empty message (no text at all) gives "".
     */
    fun decrypt(cipherText: String?): String {
        if (cipherText.isNullOrEmpty()) return ""
        return String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, secretKey, ivSpec) }
}
