/*
 * Pairs the home screen's view with its presenter. The presenter loads the cached and the fetched
 * module lists, the pendant, the purchase result and the red-dot state, and pushes each to the
 * matching View method.
 */
package com.torletec.zhuozan.baby.home

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.home.model.MainPageModule
import com.torletec.zhuozan.baby.home.model.Pendant
import com.torletec.zhuozan.baby.home.model.PurchaseResult

interface HomeContract {

    interface View : BaseView {

        /**
         * fromCache tells the cached page (shown first) from the one just fetched.
         */
        fun showHomePage(mainPageModuleList: List<MainPageModule>?, fromCache: Boolean)

        fun stopRefreshing()

        fun showHomePendant(pendant: Pendant)

        fun showPurchaseDialog(purchaseResult: PurchaseResult?)

        fun showIelPurchaseDialog(purchaseResult: PurchaseResult?)

        fun showMissionDot()

        fun dismissMissionDot()
    }

    interface Presenter : BasePresenter {

        fun getLocalMainPage()

        fun requestMainPageData()

        fun requestPendant(type: String)

        /**
         * The course value is passed through to the purchase-result request.
         */
        fun requestPurchaseResult(course: String)

        fun requestRedDotStatus()
    }
}
