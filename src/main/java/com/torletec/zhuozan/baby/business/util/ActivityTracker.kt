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

/**
 * Knows the activity on top: the last one resumed, until it is destroyed.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private var current: WeakReference<Activity>? = null

    val currentActivity: Activity?
        get() = current?.get()

    fun register(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        screenShotHelper.unregister()
        screenShotHelper.register()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (current?.get() === activity) current = null
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    /** A screenshot taken on any screen brings, on that screen, the offer to send it as feedback. */
    private val screenShotHelper = ScreenShotHelper().apply {
        screenShotCallback = { path -> CommonHelper.mainHandler.post { offerFeedback(path) } }
    }

    private fun offerFeedback(path: String) {
        val activity = currentActivity as? FragmentActivity ?: return
        val bitmap = BitmapDecoder.decodeSampled(path, 240, 400) ?: return
        DialogHelper.showFeedbackDialog(activity, bitmap) {
            DadaRouterHelper.routeToPair(activity, "/page/mine/feedback", FeedbackActivity.BUNDLE_KEY_IMAGE to path)
        }
    }
}
