/*
 * Pairs the roles for the admission notice screen: the presenter fetches the notice, and the view
 * receives it, possibly null.
 */
package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.address.model.AdmissionNotice

interface AdmissionNoticeContract {

    interface View : BaseView {
        fun setData(admissionNotice: AdmissionNotice?)
    }

    interface Presenter : BasePresenter {
        fun getAdmissionNoticeData()
    }

}
