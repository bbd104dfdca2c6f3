package com.torletec.zhuozan.baby.router

import android.app.Fragment
import android.content.Intent
import io.reactivex.subjects.ReplaySubject

/**
 * Headless fragment ActionHelper starts an action's screens from; what such a screen returns is
 * handed to the reply subject.
 */
class RxActionFragment : Fragment() {

    private var replySubject: ReplaySubject<Intent>? = null

    fun setReplySubject(subject: ReplaySubject<Intent>) {
        replySubject = subject
    }

    fun startActionActivity(intent: Intent) {
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            replySubject?.onNext(data ?: Intent())
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x2301
    }
}
