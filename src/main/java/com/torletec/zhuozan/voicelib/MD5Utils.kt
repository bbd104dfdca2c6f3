/*
 * Computes MD5 digests and returns them as lowercase hex strings. Both overloads read input in
 * 1024-byte chunks into a MessageDigest and format the 16-byte result through bytesToHexString.
 * Read failures are printed and reported as an empty string, not thrown. Only a missing MD5
 * algorithm can escape as an exception.
 */
package com.torletec.zhuozan.voicelib

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5Utils {

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun getFileMD5(file: File): String {
        // A missing path or a directory yields "" without any read being attempted.
        if (!file.exists()) {
            return ""
        }
        if (!file.isFile) {
            return ""
        }
        val digest: MessageDigest = MessageDigest.getInstance("MD5")
        var input: FileInputStream? = null
        val buffer = ByteArray(1024)
        var len: Int
        try {
            input = FileInputStream(file)
            len = input.read(buffer, 0, 1024)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = input.read(buffer, 0, 1024)
            }
            // Closed inside the try block, so an exception from close also leads to the "" result.
            input.close()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                input?.close()
            } catch (ignored: Exception) {
            }
            return ""
        }
        return bytesToHexString(digest.digest())
    }

    /**
     * Each byte is masked to 0–255 and padded to two hex digits. For example, 0x0A becomes "a" and
     * is padded to "0a", while -1 becomes 0xFF and then "ff". A 16-byte MD5 therefore yields 32
     * characters.
     */
    private fun bytesToHexString(src: ByteArray?): String {
        val stringBuilder = StringBuilder("")
        if (src == null || src.isEmpty()) {
            return ""
        }
        var i = 0
        while (i < src.size) {
            val v = src[i].toInt() and 0xFF
            val hv = Integer.toHexString(v)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
            i++
        }
        return stringBuilder.toString()
    }

    /**
     * 计算输入流的md5
     *
     * @param inputStream 输入流
     * @return md5
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun getFileMD5(inputStream: InputStream): String {
        val digest: MessageDigest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(1024)
        var len: Int
        try {
            len = inputStream.read(buffer, 0, 1024)
            while (len != -1) {
                digest.update(buffer, 0, len)
                len = inputStream.read(buffer, 0, 1024)
            }
            // The caller's stream is closed here after a full read, so it cannot be reused
            // afterwards.
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return bytesToHexString(digest.digest())
    }
}
