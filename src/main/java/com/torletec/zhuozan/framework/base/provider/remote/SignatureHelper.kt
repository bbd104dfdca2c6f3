package com.torletec.zhuozan.framework.base.provider.remote

import com.torletec.zhuozan.framework.base.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * Holds the key that request signatures are made with (see SignatureKt), a setting of the app.
 */
class SignatureHelper private constructor() {

    fun getSignatureKey(): String = CommonHelper.context.getString(R.string.api_signature_key)

    companion object {
        private val instance = SignatureHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
