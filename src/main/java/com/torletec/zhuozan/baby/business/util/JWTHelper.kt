/*
 * Reads the id claim from a JWT as a string.
 */
package com.torletec.zhuozan.baby.business.util

import com.auth0.android.jwt.JWT
import com.torletec.zhuozan.framework.base.AppLogger

object JWTHelper {

    @Suppress("unused")
    fun getUserIdFromToken(token: String): String? {
        // Blank tokens return null without parsing.
        if (token.isBlank()) {
            return null
        }

        var payloadJson: String? = null

        try {
            val jwt = JWT(token)
            val userId = jwt.getClaim("id")?.asString()
            return userId
        } catch (e: Exception) {
            AppLogger.warn("getUserIdFromToken", "Token invalid JSON format.")
        }

        // Reached only after a parse failure; payloadJson is never assigned, so this returns null.
        return payloadJson
    }

}
