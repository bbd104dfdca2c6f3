/*
 * Builds request tokens of the form timestamp|nonce|signature, where the timestamp is the local
 * clock plus an offset from RemoteAuthManager and the signature is a lowercase SHA-256 hex digest
 * of timestamp, nonce and the SignatureHelper key.
 */
package com.torletec.zhuozan.framework.base.provider.remote

import java.security.MessageDigest
import java.util.UUID

fun generateToken(): String {
    val timestamp = getTimestamp() + getDeltaTime()
    val nonceStr: String = UUID.randomUUID().toString().replace("-", "")
    return timestamp.toString() + "|" + nonceStr + "|" + generateSignature(timestamp.toString(), nonceStr)
}

fun getDeltaTime(): Long = RemoteAuthManager.getTimeOffset()

fun generateSignature(timestamp: String, nonceStr: String): String {
    val str = StringBuilder(timestamp).append(nonceStr).append(SignatureHelper.getInstance().getSignatureKey()).toString()
    var signatureCode = ""
    for (code in MessageDigest.getInstance("sha-256").digest(str.toByteArray())) {
        // Masking with 0xFF maps signed bytes to 0..255 (-1 gives ff), and padding turns 10 into
        // 0a, so the digest is always 64 characters.
        var hexString = Integer.toHexString(code.toInt() and 0xFF)
        if (hexString.length == 1) {
            hexString = "0" + hexString
        }
        signatureCode += hexString
    }
    return signatureCode
}

fun getTimestamp() = System.currentTimeMillis()
