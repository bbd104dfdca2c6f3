/*
 * Declares the welcome screen's presenter and view pair: the answer to getScreen() arrives through
 * canShowScreen, which may receive null, and showNextPage moves on.
 */
package com.torletec.zhuozan.baby.login.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.framework.base.provider.model.Screen

interface WelcomeContract {
    interface View : BaseView {
        fun showNextPage()

        fun canShowScreen(screen: Screen?)
    }

    interface Presenter : BasePresenter {
        fun getScreen()
    }
}
