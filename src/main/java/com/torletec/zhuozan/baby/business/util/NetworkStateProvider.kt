/*
 * Reads the current connection type from NetworkMonitor for the app context to answer whether
 * Wi-Fi is active or any network exists.
 */
package com.torletec.zhuozan.baby.business.util

import android.util.Log
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.network.NetworkMonitor

object NetworkStateProvider {


    fun isWiFiState() : Boolean{
        return getNetWorkState() == NetworkMonitor.ConnectionType.CONNECTION_WIFI
    }

    private fun getNetWorkState(): NetworkMonitor.ConnectionType {
        return NetworkMonitor.getInstance(CommonHelper.context).connectionType
    }

    fun hasNetwork(): Boolean {
        val type = NetworkMonitor.getInstance(CommonHelper.context).connectionType
        Log.e("NetworkStateProvider", type.toString())
        // Only CONNECTION_NONE counts as offline; every other type, including unrecognised ones,
        // counts as connected.
        when (type) {
            NetworkMonitor.ConnectionType.CONNECTION_NONE -> return false
            else -> return true
        }
    }
}
