/*
 * Hands out the given check points one at a time in list order, then returns null once all are
 * used.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import com.torletec.zhuozan.baby.lesson.model.CheckPoint

class CheckPointOptional(private val optional: List<CheckPoint>) {

    private var step = 0

    fun getNextStepPoints(): CheckPoint? {
        return if (step < optional.size) {
            optional[step++]
        } else {
            null
        }
    }
}
