package com.torletec.zhuozan.baby.wxapi

/**
 * Gets the auth code WeChat hands back for a login, or why there is none.
 */
interface WxLoginListener {
    fun onSuccess(code: String)

    fun onError(error: String)
}
