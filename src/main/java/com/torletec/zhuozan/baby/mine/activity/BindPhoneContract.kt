/*
 * Pairs a presenter that validates a phone number with a view that is told only when validation
 * succeeds.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

interface BindPhoneContract {
    interface View : BaseView {
        fun validateSuccess()
    }

    interface Presenter : BasePresenter {
        fun validatePhone(phone: String)
    }
}
