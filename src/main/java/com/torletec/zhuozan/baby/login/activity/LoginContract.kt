/*
 * Pairs the login screen's view callbacks with the presenter actions that lead to them: input
 * checks, password or WeChat login and the protocol URL request, answered through failures,
 * illegal-input errors and startProtocolPage.
 */
package com.torletec.zhuozan.baby.login.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.login.LoginView

interface LoginContract {
    interface View : BaseView, LoginView {
        /**
         * 登录失败
         */
        fun onLoginFailed(type: String)

        fun onRequestError(error: String)

        fun showIllegalPasswordError()

        fun showIllegalPhoneError()

        /**
         * 打开协议页面
         */
        fun startProtocolPage(protocol: String?)
    }

    interface Presenter : BasePresenter {
        /**
         * The phone is passed too: LoginPresenter returns true only when both the phone and the
         * password pass their checks.
         */
        fun isPasswordValid(phone: String, password: String): Boolean
        fun isMobileValid(phone: String): Boolean
        fun loginWithPassword(phone: String, password: String)
        fun loginWithWechat()

        /**
         * 请求协议URL
         */
        fun requestProtocolUrl()
    }

}
