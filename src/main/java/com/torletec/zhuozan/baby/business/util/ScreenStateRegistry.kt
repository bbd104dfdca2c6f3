/*
 * Keeps one broadcast receiver registered with CommonHelper.context while at least one listener is
 * in the set. Each screen broadcast is passed to the listeners, in registration order, as a short
 * state string. Calls to register and unregister are expected in pairs. The register that fills an
 * empty set adds the receiver, and the unregister that empties the set removes it.
 */
package com.torletec.zhuozan.baby.business.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * Tells the registered listeners when the screen goes on ("screen_on"), off ("screen_off") or
 * is unlocked ("user_present"). The system receiver is held only while someone listens.
 */
object ScreenStateRegistry {

    /**
     * Insertion order decides the order in which listeners are told. Registering the same listener
     * twice neither adds it twice nor changes its place.
     */
    private val events = LinkedHashSet<ScreenStateEvent>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = when (intent.action) {
                Intent.ACTION_SCREEN_ON -> "screen_on"
                Intent.ACTION_SCREEN_OFF -> "screen_off"
                Intent.ACTION_USER_PRESENT -> "user_present"
                else -> return
            }
            // The set is copied first, so a listener may unregister itself or another during the
            // callback without a ConcurrentModificationException.
            events.toList().forEach { it.onScreenStateChanged(state) }
        }
    }

    fun register(event: ScreenStateEvent) {
        // Checked before the add, so the receiver is registered only when the set goes from empty
        // to non-empty.
        if (events.isEmpty()) {
            CommonHelper.context.registerReceiver(receiver, IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
            })
        }
        events.add(event)
    }

    fun unregister(event: ScreenStateEvent) {
        // Unregisters only when this call actually removed a listener and left the set empty. An
        // unknown listener therefore never leads to unregisterReceiver on a receiver that was
        // never registered.
        if (events.remove(event) && events.isEmpty()) {
            CommonHelper.context.unregisterReceiver(receiver)
        }
    }
}
