package com.torletec.zhuozan.baby.business.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Gson in one place.
 */
object JsonUtils {

    private val gson = Gson()

    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * For generic types (a TypeToken's type); the caller casts the result.
     */
    fun fromJson(json: String, type: Type): Any? = gson.fromJson(json, type)
}
