package com.torletec.zhuozan.baby.lesson

import com.torletec.zhuozan.baby.lesson.model.IelReportData

/**
 * The report of a lesson just finished, kept until the map it was started from takes it (by the
 * lesson's id).
 */
object LessonRepository {
    private val reports = HashMap<String, IelReportData>()

    fun saveReport(id: String, report: IelReportData) {
        reports[id] = report
    }

    /**
     * Hands the report over once: a second call gives null.
     */
    fun getReport(id: String): IelReportData? = reports.remove(id)
}
