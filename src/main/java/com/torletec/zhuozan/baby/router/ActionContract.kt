/*
 * Pairs a presenter that requests an action list by URL with a view that receives the page.
 */
package com.torletec.zhuozan.baby.router

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.framework.base.provider.model.ActionPage

class ActionContract {

    interface Presenter : BasePresenter {
        fun getActionList(url: String)
    }

    interface View : BaseView {
        /**
         * Implementations must handle a null page.
         */
        fun setActionPage(actionPage: ActionPage?)
    }
}
