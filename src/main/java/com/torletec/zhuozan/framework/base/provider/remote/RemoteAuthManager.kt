package com.torletec.zhuozan.framework.base.provider.remote

import android.content.Intent
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * The session side of the remote calls: the server clock offset for signatures, and what happens
 * when the server says the session is gone (code -10).
 */
object RemoteAuthManager {

    private var timeOffset = 0L

    fun getTimeOffset(): Long = timeOffset

    /** The server's clock less this device's (from appapi/server/timestamp at start-up). */
    fun setTimeOffset(offset: Long) {
        timeOffset = offset
    }

    /**
     * Clears the stored account and sends the user to the app's login screen.
     */
    fun onTokenExpired() {
        AccountManagerImpl.clearAccountInfo()
        val context = CommonHelper.context
        context.startActivity(Intent().setClassName(context, "com.torletec.zhuozan.baby.login.activity.LoginActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
