/*
 * Sends a WeChat pay request. It first registers the app ID with the WeChat API, then builds a
 * PayReq from the order JSON and sends it. If registration fails, nothing is sent and the failure
 * goes through PayHelper.
 */
package com.torletec.zhuozan.baby.pay

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject

class WeChatPay : Pay<WeChatPayParams> {

    override fun doPay(params: WeChatPayParams) {
        // The request is only built and sent after registerApp reports success.
        if (registerWeChatApp(params.weChatApi,
                        params.weChatAppId)) {
            val payReq = getPayReq(params.weChatAppId, params.payInfo)
            params.weChatApi.sendReq(payReq)
        }
    }

    private fun registerWeChatApp(iwxApi: IWXAPI, appId: String): Boolean {
        val isRegister = iwxApi.registerApp(appId)
        if (!isRegister) {
            // handlePayResult has no branch for 9, so this shows the generic error toast. The
            // following 17 falls into its empty branch.
            PayHelper.handlePayResult(9)
            PayHelper.handlePayResult(17)
            return false
        }
        return true
    }

    /**
     * optString returns an empty string for a missing key instead of throwing, so an incomplete
     * order JSON still produces a request with blank fields.
     */
    private fun getPayReq(appId: String, payInfo: JSONObject): PayReq {
        return PayReq().apply {
            this.appId = appId
            this.partnerId = payInfo.optString("partnerid")
            this.prepayId = payInfo.optString("prepay_id")
            this.packageValue = payInfo.optString("pack")
            this.nonceStr = payInfo.optString("nonce")
            this.timeStamp = payInfo.optString("time")
            this.sign = payInfo.optString("sign")
        }
    }

}
