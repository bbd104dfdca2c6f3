/*
 * Listens to every activity's lifecycle: creation and resume set the current activity, creation
 * adds it to the open set, and destruction removes it. Both are held weakly, so the tracker keeps
 * no activity alive. register also starts the screenshot listener, whose callback offers feedback
 * on the current activity.
 */
package com.torletec.zhuozan.baby.business.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.torletec.zhuozan.baby.feedback.activity.FeedbackActivity
import com.torletec.zhuozan.baby.router.DadaRouterHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap

/**
 * Knows the activity on top (the last one resumed, until it is destroyed) and the open ones.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private var current: WeakReference<Activity>? = null

    /**
     * A set backed by a WeakHashMap: entries vanish once an activity is collected, even without
     * onActivityDestroyed.
     */
    private val open = Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())

    val currentActivity: Activity?
        get() = current?.get()

    fun register(application: Application) {
        // Unregistering first keeps a second register call from adding this object twice.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        screenShotHelper.unregister()
        screenShotHelper.register()
    }

    /** Finishes every activity that is open. */
    fun finishAll() = open.toList().forEach { it.finish() }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
        open.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        open.remove(activity)
        // Cleared only when the destroyed activity is the current one: if A is destroyed after B
        // resumed, B stays current.
        if (current?.get() === activity) current = null
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /** A screenshot taken on any screen brings, on that screen, the offer to send it as feedback. */
    private val screenShotHelper = ScreenShotHelper().apply {
        // Posted to the main handler so the dialog is built on the main thread.
        screenShotCallback = { path -> CommonHelper.mainHandler.post { offerFeedback(path) } }
    }

    private fun offerFeedback(path: String) {
        val activity = currentActivity as? FragmentActivity ?: return
        // Decoded at no less than 240x400; if the file can't be decoded, nothing is offered.
        val bitmap = BitmapDecoder.decodeSampled(path, 240, 400) ?: return
        DialogHelper.showFeedbackDialog(activity, bitmap) {
            DadaRouterHelper.routeToPair(activity, "/page/mine/feedback", FeedbackActivity.BUNDLE_KEY_IMAGE to path)
        }
    }
}
