package com.torletec.zhuozan.baby.wxapi

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * Opens WeChat, or one of its mini programs at a page, from the app.
 */
object WxApiManager {

    private val wxApi by lazy { WXAPIFactory.createWXAPI(CommonHelper.context, "YOUR_WECHAT_APP_ID") }

    fun openWechat() = wxApi.openWXApp()

    fun openMiniProgram(userName: String?, path: String?) = wxApi.sendReq(WXLaunchMiniProgram.Req().also {
        it.userName = userName
        it.path = path
        it.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
    })
}
