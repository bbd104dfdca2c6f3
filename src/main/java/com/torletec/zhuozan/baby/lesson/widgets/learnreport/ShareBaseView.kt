/*
 * Gives report share views a common ConstraintLayout base whose data hook subclasses can override.
 */
package com.torletec.zhuozan.baby.lesson.widgets.learnreport

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import java.io.File

open class ShareBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Empty by default, so a view that does not override it shows nothing of the report or the
     * image files.
     */
    open fun setData(learnReport: LearningReportRespData, imageFiles: Map<String, File>) {
    }
}
