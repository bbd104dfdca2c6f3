package com.torletec.zhuozan.baby

import android.app.Activity
import android.support.v4.app.Fragment

/**
 * Reacts to a login state change ("login", "logout", "refresh", ...).
 */
typealias OnLoginStateChangedEvent = (String) -> Unit

/**
 * The base of the app's tab screens.
 */
open class BaseFragment : Fragment() {

    /**
     * The activity this fragment is attached to; read only while attached.
     */
    val attachedActivity: Activity
        get() = activity!!

    open var loginStateChangedEvent: OnLoginStateChangedEvent? = null
}
