/*
 * Declares a view and presenter pair: the presenter loads a lesson's content by id and the view
 * shows it.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

interface PearsonPartListContact {

    interface View : BaseView
    {
        fun showLessonContent()
    }

    interface Presenter : BasePresenter
    {
        fun getLessonContent(lessonId: String)
    }

}
