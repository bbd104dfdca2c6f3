/*
 * Opens the address list screen for an activity and returns a ReplaySubject of Boolean that is
 * handed to RxAddressFragment for the outcome. A headless fragment is found by tag or added, so
 * repeated calls on one activity reuse it and each call sets a new subject on it. Address and
 * lesson types are set through chainable with-methods before gotoAddress and travel as intent
 * extras.
 */
package com.torletec.zhuozan.baby.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.torletec.zhuozan.baby.address.activity.AddressListActivity
import io.reactivex.subjects.ReplaySubject

/**
 * 地址选择。 Rx调用
 */
class AddressHelper {
    companion object {
        private var fragmentTag = "RxAddressFragment"
    }

    /**
     * Defaults to 1 and is sent as the BUNDLE_KEY_TYPE extra.
     */
    private var AddressType = 1
    private var lessonType = "eiCmOZZgtOqVBJvieMqNutcS"

    fun gotoAddress(activity: Activity?): ReplaySubject<Boolean> {
        val subject = ReplaySubject.create<Boolean>()

        val fragment = getRxAddressFragment(activity)
        fragment.replySubject = subject

        startActivity(fragment)

        return subject
    }

    private fun startActivity(fragment: RxAddressFragment) {
        val intent = Intent((fragment.activity as Context), AddressListActivity::class.java)
        intent.putExtra("BUNDLE_KEY_TYPE", AddressType)
        intent.putExtra("LESSON_KEY_TYPE", lessonType)

        fragment.startAddressActivity(intent)
    }

    fun withAddressType(address : Int): AddressHelper {
        AddressType = address
        return this
    }

    fun withLessonType(lessonType : String): AddressHelper {
        this.lessonType = lessonType
        return this
    }

    private fun getRxAddressFragment(activity: Activity?): RxAddressFragment {
        // 查找现存的 fragment
        var rxAddressFragment = activity?.fragmentManager
                ?.findFragmentByTag(fragmentTag) as? RxAddressFragment

        // 如果 fragment 还未创建, 则创建一个
        if (rxAddressFragment == null) {
            rxAddressFragment = RxAddressFragment()
            // 手动提交, 以免延迟执行
            activity?.fragmentManager?.beginTransaction()?.add(rxAddressFragment, fragmentTag)?.commitAllowingStateLoss()
            // Runs the add now, so the fragment is attached and its activity is set before
            // startActivity reads it.
            activity?.fragmentManager?.executePendingTransactions()
        }

        return rxAddressFragment
    }
}
