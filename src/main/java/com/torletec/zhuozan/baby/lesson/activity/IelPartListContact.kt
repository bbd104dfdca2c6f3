package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.IelGrowthDiary

/**
 * Contract between the lesson part list screen and its presenter.
 */
interface IelPartListContact {
    interface View : BaseView {
        fun showGrowthDiaryDialog(growthDiary: IelGrowthDiary)
        fun showLoadingDialog()
        fun closeLoadingDialog()
        /**
         * Called once parts are stored in IelPartDataProvider, so the view reads them from there.
         */
        fun showLessonContent()
    }

    interface Presenter : BasePresenter {
        fun getLessonContent(lessonId: String)
        fun requestGrowthDiaryData(lessonId: String)
    }
}
