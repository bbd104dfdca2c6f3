package com.torletec.zhuozan.baby.ui.dialog

import android.os.Bundle
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData

/**
 * The learning report of a Pearson unit, shown like the others.
 */
class PearsonLearningReportDialog : LearningReportDialog() {

    companion object {
        fun newInstance(data: LearningReportRespData) = PearsonLearningReportDialog().apply {
            arguments = Bundle().apply { putSerializable(KEY_REPORT, data) }
        }
    }
}
