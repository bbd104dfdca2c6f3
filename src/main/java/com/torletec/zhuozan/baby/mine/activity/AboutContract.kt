/*
 * Pairs a view that receives AboutUs data, which may be null, with a presenter that fetches it for
 * a version string.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.framework.base.provider.model.AboutUs

interface AboutContract {
    interface View : BaseView {
        fun setAboutUs(data: AboutUs?)
    }

    interface Presenter : BasePresenter {
        fun aboutUs(version: String)
    }
}
