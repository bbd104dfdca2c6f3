/*
 * Starts a WeChat payment from a JSON order string and turns numeric payment result codes into
 * toasts. The shared payCallback runs only for a success code. WeChatPay reports its own failures
 * back through handlePayResult.
 */
package com.torletec.zhuozan.baby.pay

import android.app.Activity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

object PayHelper {

    /**
     * Process-wide hook that stays set across payments until it is reassigned.
     */
    var payCallback: (() -> Unit)? = null

    fun weChatPay(activity: Activity, wxPayInfo: String) {
        val iwxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        // JSONObject throws JSONException here if wxPayInfo is not valid JSON.
        WeChatPay().doPay(WeChatPayParams(activity, iwxApi, JSONObject(wxPayInfo), "YOUR_WECHAT_APP_ID"))
    }

    /**
     * Code 1 runs payCallback before the success toast. Code 17 does nothing, so it can follow
     * another code without a second toast. Any unlisted code shows the generic error toast.
     */
    fun handlePayResult(result: Int) = when(result){
        1 -> {
            payCallback?.invoke()
            ToastHelper.toast(R.string.pay_toast_success)
        }
        4 -> ToastHelper.toast(R.string.pay_toast_cancel)
        8 -> ToastHelper.toast(R.string.pay_toast_not_install_we_chat)
        17 -> {}
        else -> ToastHelper.toast(R.string.pay_toast_error)
    }
}
