/*
 * Runs a WeChat login round trip through singleton state. initHelper must come first: it keeps the
 * context, creates the API and registers a receiver for the auth broadcast. requestLoginCode
 * stores the listener and sends a SendAuth request, or reports an error at once when WeChat is
 * absent. The result comes back as a broadcast, which WxLoginReceiver forwards to the stored
 * listener; unregisterReceiver undoes the registration.
 */
package com.torletec.zhuozan.baby.wxapi

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The object holds a Context in a static field, which this lint suppression covers.
 */
@SuppressLint("StaticFieldLeak")
object WxLoginHelper {
    private lateinit var wxApi: IWXAPI

    private val receiver = WxLoginReceiver()

    private lateinit var context: Context

    /**
     * A no-op default means broadcasts arriving before any request are silently dropped.
     */
    private var listener: WxLoginListener = object : WxLoginListener {
        override fun onSuccess(code: String) {
        }

        override fun onError(error: String) {
        }
    }

    fun initHelper(context: Context) {
        this.context = context
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        registerReceiver()
    }

    fun requestLoginCode(listener: WxLoginListener) {
        // Each request replaces the listener, so only the latest caller gets the result.
        this.listener = listener
        if (wxApi.isWXAppInstalled) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = ""
            wxApi.sendReq(req)
        } else {
            listener.onError("未安装微信")
        }
    }

    private fun registerReceiver() {
        val filter = IntentFilter().apply {
            addAction("com.torletec.zhuozan.baby.WECHAT_AUTH")
        }
        // From Android 13, dynamically registered receivers must declare export status;
        // NOT_EXPORTED limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * Calling this before initHelper throws, because context is still uninitialized.
     */
    fun unregisterReceiver() {
        context.unregisterReceiver(receiver)
    }

    // Passes the auth code from the WECHAT_AUTH broadcast to the current listener.
    class WxLoginReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?,
                               intent: Intent?) {
            val code = intent!!.getStringExtra("code")
            // The literal "error" marks a failed login; any other value is passed on as the auth
            // code.
            if (code != "error" ) {
                listener.onSuccess(code!!)
            } else {
                listener.onError("error")
            }
        }

    }
}
