package com.torletec.zhuozan.framework.base.provider.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * A SharedPreferences file named by the subclass.
 */
abstract class BasePreference(private val context: Context) {

    abstract val name: String

    val sharedPreferences2: SharedPreferences by lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun setString(key: String, value: String?) = sharedPreferences2.edit().putString(key, value).apply()

    fun getString2(key: String): String = sharedPreferences2.getString(key, "") ?: ""

    fun setBoolean(key: String, value: Boolean) = sharedPreferences2.edit().putBoolean(key, value).apply()

    fun getBoolean2(key: String, default: Boolean): Boolean = sharedPreferences2.getBoolean(key, default)

    fun setInt(key: String, value: Int) = sharedPreferences2.edit().putInt(key, value).apply()

    fun getInt2(key: String, default: Int): Int = sharedPreferences2.getInt(key, default)

    fun removeData(key: String) = sharedPreferences2.edit().remove(key).apply()

    fun clearData() = sharedPreferences2.edit().clear().apply()
}
