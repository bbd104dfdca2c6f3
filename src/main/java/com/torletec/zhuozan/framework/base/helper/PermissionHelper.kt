/*
 * Runs the runtime-permission flow for one activity. requestPermissions returns true at once below
 * Android M or when every permission is already held. Otherwise it attaches or reuses a
 * RequestFragment under a fixed tag. That fragment sends the system request with a fresh request
 * code and keeps a subject per code until the matching result arrives. The companion's dialog can
 * send the user to the app's settings page after a refusal.
 */
package com.torletec.zhuozan.framework.base.helper

import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Runtime permissions as Observables: a headless fragment asks the system and emits once, true
 * when every permission asked for is granted.
 */
class PermissionHelper(private val activity: Activity) {

    fun requestPermissions(vararg permissions: String): Observable<Boolean> {
        // An empty vararg also yields true, since all over an empty array is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.all { isGranted(it) }) {
            return Observable.just(true)
        }
        return getRequestFragment().request(arrayOf(*permissions))
    }

    /**
     * Only looks, never asks.
     */
    fun checkPermission(permission: String): Observable<Boolean> = Observable.just(isGranted(permission))

    private fun isGranted(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun getRequestFragment(): RequestFragment {
        val fragmentManager = activity.fragmentManager
        // Reuses an attached fragment, so repeated calls share one fragment and its code counter.
        var fragment = fragmentManager.findFragmentByTag(TAG) as? RequestFragment
        if (fragment == null) {
            fragment = RequestFragment()
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
            // Runs the add at once so the fragment is attached before request calls
            // requestPermissions on it.
            fragmentManager.executePendingTransactions()
        }
        return fragment
    }

    class RequestFragment : Fragment() {

        /**
         * Maps each pending request code to the subject awaiting it; an entry is removed when its
         * result arrives.
         */
        private val subjects = HashMap<Int, PublishSubject<Boolean>>()
        private var nextCode = 1

        fun request(permissions: Array<String>): Observable<Boolean> {
            // Codes start at 1 and rise with each request (1, then 2, and so on), so overlapping
            // requests get separate results.
            val code = nextCode++
            val subject = PublishSubject.create<Boolean>()
            subjects[code] = subject
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, code)
            }
            return subject
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // A result whose code is not pending, because it was already answered or never issued
            // here, is ignored.
            val subject = subjects.remove(requestCode) ?: return
            // An empty grantResults, which the system gives when the request is interrupted,
            // counts as denied; otherwise every entry must be granted.
            subject.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            // Completing after the single value lets subscribers finish.
            subject.onComplete()
        }
    }

    companion object {
        private const val TAG = "PermissionHelper"

        /**
         * Tells the user a permission is missing and offers the app's settings page; with
         * finishActivity the activity closes when the user declines.
         */
        fun showPermissionDeniedTip(activity: Activity, message: String, finishActivity: Boolean) {
            // Not cancelable, so the user must choose settings or cancel; an empty message falls
            // back to the default denial text, and the settings intent opens this app's details
            // page through a package URI.
            AlertDialog.Builder(activity)
                    .setMessage(if (message.isEmpty()) activity.getString(R.string.permission_denied_tip) else message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.permission_go_settings) { _, _ ->
                        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.packageName, null)))
                    }
                    .setNegativeButton(R.string.common_cancel) { _, _ ->
                        if (finishActivity) activity.finish()
                    }
                    .show()
        }
    }
}
