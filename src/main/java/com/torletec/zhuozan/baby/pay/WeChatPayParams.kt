package com.torletec.zhuozan.baby.pay

import android.app.Activity
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject

/**
 * A WeChat Pay order: the API to send it through, the order the server made (partnerid,
 * prepay_id, pack, nonce, time, sign) and the app's WeChat id.
 */
data class WeChatPayParams(
        val activity: Activity,
        val weChatApi: IWXAPI,
        val payInfo: JSONObject,
        val weChatAppId: String)
