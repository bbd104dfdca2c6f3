/*
 * Wraps the app's LocalBroadcastManager. post and sendEvent broadcast only within the process, and
 * observe registers a receiver for one action whose lifetime is tied to a fragment.
 */
package com.torletec.zhuozan.framework.base.helper

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager

/**
 * App-wide events as local broadcasts, named by their action.
 */
object DadaEventHelper {

    /**
     * A getter rather than a stored field, so CommonHelper.context is read at each call;
     * getInstance returns the same manager each time.
     */
    private val broadcastManager get() = LocalBroadcastManager.getInstance(CommonHelper.context)

    fun post(action: String) = sendEvent(Intent(action))

    fun sendEvent(intent: Intent) = broadcastManager.sendBroadcast(intent)

    /**
     * Calls onEvent for each event of action until the fragment is destroyed.
     */
    fun observe(fragment: Fragment, action: String, onEvent: (Intent) -> Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = onEvent(intent)
        }
        broadcastManager.registerReceiver(receiver, IntentFilter(action))
        // Unregistering on ON_DESTROY ends delivery; events sent while the fragment is merely
        // stopped still reach onEvent.
        fragment.lifecycle.addObserver(GenericLifecycleObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) broadcastManager.unregisterReceiver(receiver)
        })
    }
}
