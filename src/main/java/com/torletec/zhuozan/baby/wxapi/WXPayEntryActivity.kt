/*
 * Receives WeChat's callback intents. onCreate and onNewIntent hand each intent to the WeChat API,
 * which calls onReq or onResp. The activity finishes after either call, or at once when the API
 * does not handle the intent. Only pay responses reach PayHelper; any other response just closes
 * the screen.
 */
package com.torletec.zhuozan.baby.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torletec.zhuozan.baby.pay.PayHelper

/**
 * Where WeChat answers a pay request (PayHelper.weChatPay): the result, in PayHelper's codes (1 paid,
 * 4 cancelled, 9 failed), goes to PayHelper.handlePayResult.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent matches the one being handled when the activity is
        // reused.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) = finish()

    override fun onResp(resp: BaseResp) {
        // Responses of any other type are not passed on.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK maps to 1 and ERR_USER_CANCEL to 4; every other error code maps to 9.
            PayHelper.handlePayResult(when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> 1
                BaseResp.ErrCode.ERR_USER_CANCEL -> 4
                else -> 9
            })
        }
        finish()
    }
}
