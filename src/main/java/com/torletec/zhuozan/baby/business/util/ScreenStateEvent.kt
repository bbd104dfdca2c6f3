/*
 * Callback contract that receives a changed screen state as a string.
 */
package com.torletec.zhuozan.baby.business.util

interface ScreenStateEvent {
    fun onScreenStateChanged(screenState: String)
}
