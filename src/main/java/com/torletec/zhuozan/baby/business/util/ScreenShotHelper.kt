/*
 * Watches the platform image store and reports new pictures whose path looks like a screenshot.
 * Two MediaContentObserver instances share one background handler thread, one for the internal
 * image URI and one for the external image URI. On each change, the storage read permission is
 * checked on the main thread and the newest image row is read on an IO thread. checkScreenShot
 * then filters that row by age and path keywords, and screenShotCallback fires 300 ms later.
 * Nothing is observed until register is called.
 */
package com.torletec.zhuozan.baby.business.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The subscriptions below keep no Disposable, so a pending timer still fires after unregister.
 */
@SuppressLint("CheckResult")
class ScreenShotHelper {

    private val contentResolver: ContentResolver by lazy { CommonHelper.context.contentResolver }

    private val internalObserver: ContentObserver

    private val externalObserver: ContentObserver

    /**
     * Keeps repeated register or unregister calls from adding or removing the observers twice.
     */
    private var hasRegister = false

    /**
     * Receives the image path and runs on RxJava's computation scheduler, which Observable.timer
     * uses by default, so UI work needs its own thread switch.
     */
    var screenShotCallback: ((String) -> Unit)? = null

    init {
        // The onChange callbacks of both observers are delivered on this single thread, not on the
        // main thread.
        val handlerThread = HandlerThread("Screenshot_Observer")
        handlerThread.start()
        val handler = Handler(handlerThread.looper)
        internalObserver = MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler)
        externalObserver = MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler)
    }

    fun register() {
        if (hasRegister) {
            return
        }
        contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver)
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver)
        hasRegister = true
    }

    fun unregister() {
        if (!hasRegister) {
            return
        }
        contentResolver.unregisterContentObserver(internalObserver)
        contentResolver.unregisterContentObserver(externalObserver)
        hasRegister = false
    }

    private fun handleScreenShot(data: String, dateTaken: Long) {
        if (checkScreenShot(data, dateTaken)) {
            Log.d("ScreenShotHelper", "$data --- $dateTaken")
            Observable.timer(300, TimeUnit.MILLISECONDS)
                    .subscribe {
                        Log.d("ScreenShotHelper", (Looper.getMainLooper() == Looper.myLooper()).toString())
                        screenShotCallback?.invoke(data)
                    }
        } else {
            Log.d("ScreenShotHelper", "Not screenshot event")
        }
    }

    private fun checkScreenShot(originData: String, dateTaken: Long): Boolean {
        // Only a picture taken in the last seconds is new: any later change to the image store
        // also finds the newest picture, though it was reported before.
        if (Math.abs(System.currentTimeMillis() - dateTaken) > MAX_SCREENSHOT_AGE_MILLIS) return false
        // The path is lowercased, so a path under /Pictures/Screenshots/ matches "screenshot".
        // Taken 3 s ago it passes; taken 15 s ago it fails the age check.
        val data = originData.toLowerCase()
        return SCREENSHOT_KEYWORDS.any { data.contains(it) }
    }

    private object PermissionCheckFunction : Function<String, Observable<Boolean>> {

        override fun apply(t: String): Observable<Boolean> {
            return checkReadPermission(t)
        }

        private fun checkReadPermission(t: String): Observable<Boolean> {
            // Requires a tracked current activity; if there is none, the !! throws inside the
            // stream.
            val activity = ActivityTracker.currentActivity!!
            return PermissionHelper(activity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    }

    private inner class MediaContentObserver(private val contentUri: Uri, handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The empty string only starts the chain. The permission check runs on the main
            // thread, the query moves to an IO thread, and nothing happens when permission is
            // denied.
            Observable.just("")
                    .switchMap(PermissionCheckFunction)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
                    .subscribe { hasPermission ->
                        if (hasPermission) handleMediaContentChange(contentUri)
                    }
        }

        private fun handleMediaContentChange(contentUri: Uri) {
            var data: String
            var dateTaken: Long
            // Sorting by date_added descending puts the newest image row first, and only it is
            // read. Newer platforms refuse a limit clause in the sort order.
            contentResolver.query(contentUri, MEDIA_PROJECTIONS, null, null, "date_added desc")?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // DATA gives the file path that the keywords are matched against. DATE_TAKEN
                    // is in milliseconds, like currentTimeMillis.
                    val dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    val dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)

                    data = cursor.getString(dataIndex)
                    dateTaken = cursor.getLong(dateTakenIndex)
                    handleScreenShot(data, dateTaken)
                }
            }
        }

    }



    companion object {

        /**
         * Ten seconds. The gap is taken as an absolute value, so a date up to ten seconds in the
         * future also passes.
         */
        private const val MAX_SCREENSHOT_AGE_MILLIS = 10_000L

        /**
         * These are matched as substrings of the lowercased path, so an entry containing uppercase
         * letters could never match.
         */
        private val SCREENSHOT_KEYWORDS = arrayOf(
                "screenshot",
                "screen_shot",
                "screen-shot",
                "screen shot",
                "screencapture",
                "screen_capture",
                "screen-capture",
                "screen capture",
                "screencap",
                "screen_cap",
                "screen-cap",
                "screen cap",
                // 其他一些关键词
                "截屏"
        )

        // MediaStore.Images.ImageColumns是MediaStore.Images.Media的母类
        private val MEDIA_PROJECTIONS = arrayOf(
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN
        )
    }
}
