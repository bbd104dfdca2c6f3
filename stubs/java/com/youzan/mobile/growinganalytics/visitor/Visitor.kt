// Stand-in for the Youzan growing-analytics SDK's view-visitor types that ViewVisitor names: the
// path that finds a view, the listener of the events fired on it, and the visitor's own type.
package com.youzan.mobile.growinganalytics.visitor

import android.view.View

interface ViewFinder

interface OnEventListener {
    fun onEvent(found: View, eventName: String, debounce: Boolean)
}

interface Accumulator
