/*
 * Pairs a presenter that binds a phone number using its verification code with a view that is told
 * of success.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

interface BindPhoneVerifyContract {

    interface View : BaseView {

        fun bindSuccess()
    }

    interface Presenter : BasePresenter {

        fun bindPhone(mobile: String, verifyCode: String)
    }
}
