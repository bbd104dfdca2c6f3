/*
 * MVP contract for SMS code login: the presenter requests a code and logs in with it, and the view
 * adds onLoginFailed to LoginView.
 */
package com.torletec.zhuozan.baby.login.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.login.LoginView

interface InputVerifyCodeContract {

    interface View : BaseView, LoginView {
        fun onLoginFailed()
    }

    interface Presenter : BasePresenter {
        fun requestVerificationCode(phone: String)
        fun loginWithVerificationCode(phone: String, verificationCode: String)
    }
}
