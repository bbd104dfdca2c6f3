package com.torletec.zhuozan.baby

import android.app.Application
import com.torletec.zhuozan.baby.business.util.ActivityTracker

/**
 * The app's Application class (the manifest names it). The start-up itself is the manifest's
 * InitContentProvider; this closes the open activities before a crash restart.
 */
class DadaApplication : Application() {

    fun removeAllActivities() = ActivityTracker.finishAll()
}
