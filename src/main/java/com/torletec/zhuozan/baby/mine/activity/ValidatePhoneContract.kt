/*
 * Declares phone verification: the presenter requests a code and checks an entered one. The view
 * reports each outcome, receiving the verified code on success or a nullable throwable on failure.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

interface ValidatePhoneContract {
    interface Presenter : BasePresenter {

        fun requestVerificationCode()

        fun verifyCode(code: String)
    }

    interface View : BaseView {

        fun showRequestSuccess(message: String)

        fun showRequestFailed()

        fun verifyCodeSucc(verifyCode: String)

        fun verifyCodeFail(t: Throwable?)
    }
}
