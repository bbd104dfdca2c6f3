/*
 * Declares the settings actions, WeChat binding and logout, and the view callbacks for refreshing
 * data and reporting the logout outcome.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

interface MySettingContract {
    interface Presenter : BasePresenter {

        fun bindWeChat(code:String)

        fun logout()
    }

    interface View : BaseView {

        fun refreshData()

        fun logoutSucc(message: String)

        fun logoutFail(t: Throwable?)
    }
}
