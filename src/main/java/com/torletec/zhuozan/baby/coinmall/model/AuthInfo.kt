package com.torletec.zhuozan.baby.coinmall.model

/**
 * The Youzan store login of the signed-in user, handed to YouzanFragment.syncAuthentication as its
 * three values in this order.
 */
data class AuthInfo(val authStatus: String, val realName: String, val idCardNo: String)
