package com.torletec.zhuozan.baby.business.util

import java.security.MessageDigest

/**
 * Turns a personal identifier (phone, WeChat id) into a stable one-way code, so reports can match
 * a user without carrying the identifier itself.
 */
object IdentifierEncoder {

    fun encode(data: String): String =
            MessageDigest.getInstance("SHA-256").digest(data.toByteArray()).joinToString("") { "%02x".format(it) }
}
