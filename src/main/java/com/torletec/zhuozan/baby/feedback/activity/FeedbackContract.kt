/*
 * Defines the contract between the feedback screen and its presenter: the view shows and hides
 * loading and is told of success, while the presenter submits feedback.
 */
package com.torletec.zhuozan.baby.feedback.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.feedback.model.ImgData

class FeedbackContract {

    interface View : BaseView {

        fun showLoading()

        fun dismissLoading()

        fun feedbackSuccess()

        override fun onTokenInvalid() {}
    }

    interface Presenter : BasePresenter {

        fun commitFeedback(feedbackContent: String, phone: String, imagesUri: ArrayList<ImgData>)
    }
}
