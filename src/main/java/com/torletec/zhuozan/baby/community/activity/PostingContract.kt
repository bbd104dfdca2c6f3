/*
 * Pairs PostingActivity with PostingPresenter: the view hands over title, content and pictures,
 * and gets back postingSuccess or postingFailed.
 */
package com.torletec.zhuozan.baby.community.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

/**
 * Writing a new post with pictures.
 */
interface PostingContract {

    interface View : BaseView {
        fun postingSuccess()
        fun postingFailed()
    }

    interface Presenter : BasePresenter {
        fun posting(title: String, content: String?, images: List<PostingPresenter.ImgData>)
    }
}
