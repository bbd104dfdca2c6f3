package com.torletec.zhuozan.baby

import android.app.Activity
import android.content.Context
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager

/**
 * The presenter half of an MVP contract; onDestroy drops what it still has running.
 */
interface BasePresenter {

    fun onDestroy()

    fun start() {}

    fun attachView(activity: Activity) {}

    /**
     * Sends the user to login again, as after an expired session.
     */
    fun reLogin(context: Context) = RemoteAuthManager.onTokenExpired()
}
