/*
 * Defines the presenter and view pair for the coin mall: the presenter handles entry and the
 * status lookup, and the view gets back either the status or a not-logged-in signal.
 */
package com.torletec.zhuozan.baby.coinmall

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.coinmall.model.AuthInfo
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError

class CoinMallContract {

    interface Presenter : BasePresenter {

        /**
         * 进入商城，检查是否有必要打开新页面
         */
        fun enterCoinMall()


        //获取用户状态信息
        fun requestAuthenticationInfo()


    }

    interface View : BaseView {

        /**
         * These empty default bodies, here and below, mean implementers drop these errors and
         * token failures unless they override them.
         */
        override fun showErrorMessage(message: String) {
        }

        override fun showErrorMessageDialog(error: ApiResponseError) {
        }

        /**
         * 同步用户状态信息
         */
        fun syncAuthenticationInfo(authInfo: AuthInfo)

        //未登录  or 游客状态
        fun syncAuthenticationInfoNot()

        //token无效
        override fun onTokenInvalid() {
        }

    }
}
