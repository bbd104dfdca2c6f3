/*
 * MVP contract for baby info entry: the presenter validates and submits a UserInfo, and the view
 * hears back through onSuccess or onError.
 */
package com.torletec.zhuozan.baby.login.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.framework.base.provider.model.UserInfo

interface BabyInfoInputContract {

    interface View : BaseView {
        fun onSuccess()

        fun onError()
    }

    interface Presenter : BasePresenter {
        fun submitBabyInfo(userInfo: UserInfo)

        fun isUserInfoValid(userInfo: UserInfo): Boolean
    }
}
