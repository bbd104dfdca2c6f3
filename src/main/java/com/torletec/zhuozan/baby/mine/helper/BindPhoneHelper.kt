/*
 * Opens the bind-phone screen through a headless fragment and exposes its outcome as a
 * ReplaySubject of Boolean. Call withBindPhoneType before gotoBindPhone, because the flag is read
 * only when the Intent is built. A ReplaySubject keeps every value it emits, so a subscriber that
 * attaches late still sees the result.
 */
package com.torletec.zhuozan.baby.mine.helper

import android.app.Activity
import android.content.Intent
import com.torletec.zhuozan.baby.mine.activity.BindPhoneActivity
import io.reactivex.subjects.ReplaySubject

class BindPhoneHelper {

    private var bindPhoneType = false

    /**
     * Starts BindPhoneActivity through a headless fragment attached to [activity].
     */
    fun gotoBindPhone(activity: Activity?): ReplaySubject<Boolean> {
        val subject = ReplaySubject.create<Boolean>()
        val fragment = getRxBindPhoneFragment(activity)
        fragment.setReplySubject(subject)

        startActivity(fragment)
        return subject
    }

    private fun startActivity(fragment: RxBindPhoneFragment) {
        val intent = Intent(fragment.activity, BindPhoneActivity::class.java)
        intent.putExtra(BUNDLE_KEY_TYPE, bindPhoneType)
        fragment.startBindPhoneActivity(intent)
    }

    fun withBindPhoneType(type: Boolean): BindPhoneHelper {
        this.bindPhoneType = type
        return this
    }

    /**
     * Reuses a fragment already attached under TAG. Otherwise it adds a new one and runs
     * executePendingTransactions so the fragment is attached before startActivity reads
     * fragment.activity.
     */
    private fun getRxBindPhoneFragment(activity: Activity?): RxBindPhoneFragment {
        var fragment = activity?.fragmentManager
                ?.findFragmentByTag(TAG) as? RxBindPhoneFragment

        if (fragment == null) {
            fragment = RxBindPhoneFragment()
            val fragmentManager = activity?.fragmentManager
            fragmentManager?.beginTransaction()?.add(fragment, TAG)?.commitAllowingStateLoss()
            fragmentManager?.executePendingTransactions()
        }
        return fragment
    }


    companion object {
        const val BUNDLE_KEY_TYPE = "BUNDLE_KEY_TYPE"
        val TAG = "RxBindPhoneFragment"
    }
}
