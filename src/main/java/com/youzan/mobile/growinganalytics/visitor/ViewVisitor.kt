/*
 * Pairs a view finder with an event name and debounce flag, and passes any found view to the
 * listener along with those stored values.
 */
package com.youzan.mobile.growinganalytics.visitor

import android.view.View

abstract class ViewVisitor(private val viewFinder: ViewFinder, private val eventName: String, private val listener: OnEventListener,
                           private val debounce: Boolean)
    : Accumulator {

    fun fireEvent(found: View) {
        listener.onEvent(found, eventName, debounce)
    }

    fun getEventName(): String = eventName

    fun getPathFinder(): ViewFinder = viewFinder
}
