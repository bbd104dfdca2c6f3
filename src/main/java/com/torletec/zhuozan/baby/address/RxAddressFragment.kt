package com.torletec.zhuozan.baby.address

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import io.reactivex.subjects.ReplaySubject

/**
 * Headless fragment that opens the address pages for a result and hands it to [replySubject]:
 * true when they finish with RESULT_OK.
 */
class RxAddressFragment : Fragment() {

    var replySubject: ReplaySubject<Boolean>? = null

    fun startAddressActivity(intent: Intent) {
        startActivityForResult(intent, REQUEST_ADDRESS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADDRESS) {
            replySubject?.onNext(resultCode == Activity.RESULT_OK)
            replySubject?.onComplete()
        }
    }

    private companion object {
        const val REQUEST_ADDRESS = 4098
    }
}
