/*
 * Forwards the context and client id, with a new c_2, to e.a.
 */
package com.youzan.basic

import android.content.Context
import com.youzan.androidsdk.basic.c_2
import com.youzan.androidsdk.e

object YouzanHelper {

    fun initSDK(context: Context, clientId: String) {
        e.a(context, clientId, c_2())
    }

}
