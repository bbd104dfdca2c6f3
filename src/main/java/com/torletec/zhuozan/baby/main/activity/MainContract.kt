/*
 * Declares the main screen's view and presenter contract. The presenter fetches ad info and
 * version data and reports back through the view callbacks.
 */
package com.torletec.zhuozan.baby.main.activity

import android.content.Context
import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.main.model.AdInfo
import com.torletec.zhuozan.baby.main.model.UpgradeInfo

interface MainContract {

    interface View : BaseView {
        /**
         * The ad may be null, so the view must handle a successful call that carries no ad.
         */
        fun getAdInfoSucc(data: AdInfo?)

        fun showUpgradeDialog(data: UpgradeInfo, forced: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getAdInfo()

        fun attachMetaDataToCrash(context: Context)

        fun getVersion(os: String, version: String, model: String)
    }
}
