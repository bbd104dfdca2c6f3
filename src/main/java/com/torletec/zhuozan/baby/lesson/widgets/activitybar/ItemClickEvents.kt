/*
 * Callbacks a host implements for item clicks, box changes and forced sharing.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar

interface ItemClickEvents {
    fun normalItemClickEvent(currentViewTag: String)
    fun boxEvent(boxState: BoxState)
    fun forceShareEvent()
}
