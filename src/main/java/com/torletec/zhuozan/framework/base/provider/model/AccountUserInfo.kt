package com.torletec.zhuozan.framework.base.provider.model

/**
 * The signed-in account as the app stores it.
 */
open class AccountUserInfo(
        var register: Boolean = false,
        var uid: String? = null,
        var phone: String? = null,
        var name: String? = null,
        var sex: Int? = null,
        var birthday: String? = null,
        var token: String? = null,
        var headUrl: String = "",
        var authorized: Boolean = false,
        var paid: Boolean = false,
        var wx: String? = null,
        var permissions: List<String>? = null,
        var coinNum: Int? = null,
        var petNum: Int? = null) {

    val isLogin: Boolean
        get() = !token.isNullOrEmpty()
}
