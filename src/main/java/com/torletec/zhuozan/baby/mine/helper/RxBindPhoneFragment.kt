package com.torletec.zhuozan.baby.mine.helper

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import io.reactivex.subjects.ReplaySubject

/**
 * Headless fragment BindPhoneHelper starts the bind-phone screen from: the subject gets true
 * when the phone was bound (RESULT_OK), false otherwise.
 */
class RxBindPhoneFragment : Fragment() {

    private var replySubject: ReplaySubject<Boolean>? = null

    fun setReplySubject(subject: ReplaySubject<Boolean>) {
        replySubject = subject
    }

    fun startBindPhoneActivity(intent: Intent) {
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            replySubject?.onNext(resultCode == Activity.RESULT_OK)
            replySubject?.onComplete()
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x2302
    }
}
