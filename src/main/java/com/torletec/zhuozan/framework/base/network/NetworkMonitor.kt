package com.torletec.zhuozan.framework.base.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager

/**
 * The kind of network the device is on now.
 */
class NetworkMonitor private constructor(private val context: Context) {

    enum class ConnectionType { CONNECTION_NONE, CONNECTION_WIFI, CONNECTION_MOBILE }

    val connectionType: ConnectionType
        @SuppressLint("MissingPermission")
        get() {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo
            return when {
                info == null || !info.isConnected -> ConnectionType.CONNECTION_NONE
                info.type == ConnectivityManager.TYPE_WIFI -> ConnectionType.CONNECTION_WIFI
                else -> ConnectionType.CONNECTION_MOBILE
            }
        }

    companion object {
        @Volatile
        private var instance: NetworkMonitor? = null

        fun getInstance(context: Context): NetworkMonitor =
                instance ?: synchronized(this) {
                    instance ?: NetworkMonitor(context.applicationContext).also { instance = it }
                }
    }
}
