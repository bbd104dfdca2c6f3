/*
 * Declares the contract for changing a password: the presenter checks the two entries and submits
 * the new password with a verification code, while the view shows success, server failure and the
 * two kinds of input error.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

interface ChangePasswordContract {

    interface View : BaseView {

        fun changePasswordSucc()
        fun changePasswordFail(error: String)
        fun showDifferentPasswordError()
        fun showIllegalPasswordError()
    }

    interface Presenter : BasePresenter {

        fun changePassword(password: String, repeatPwd: String, verificationCode: String)
        fun isInputValid(password: String, repeatPwd: String): Boolean
    }
}
