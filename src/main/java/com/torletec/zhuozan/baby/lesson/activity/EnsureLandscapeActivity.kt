/*
 * Runs one share taken from its launch intent and closes itself once sharing is over, restoring
 * landscape as it goes. onCreate reads the share data and an optional callback id. invokeShare
 * picks web-link or image sharing by the data's type. shareCallback forwards each share result to
 * the caller's callback and then uses startShare to decide whether to finish.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.LandscapeShareHelper
import com.torletec.zhuozan.framework.base.share.CommonShareHelper

class EnsureLandscapeActivity : BaseActivity(){

    @Volatile
    private var startShare = false

    private val shareHelper by lazy {
        CommonShareHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        // With no share data in the intent, no share starts.
        intent.getParcelableExtra<Parcelable>("BUNDLE_SHARE_DATA_KEY")?.let {
            invokeShare(it, intent.getStringExtra("BUNDLE_SHARE_CALLBACK_KEY"))
        }
    }

    private fun invokeShare(dataShare: Parcelable, callbackId: String?) {
        when (dataShare) {
            is LandscapeShareHelper.WebUrlShareData -> {
                // The callback is looked up only when an id was passed; otherwise results reach
                // only the closing logic in shareCallback.
                val callback = if (callbackId != null) LandscapeShareHelper.getCallback(callbackId) else null
                shareHelper.shareCallback = shareCallback(callback)
                shareHelper.shareWebUrl(arrayOf(dataShare.platform), dataShare.title, dataShare.url, dataShare.imageUrl, "", dataShare.description, " ")
            }
            is LandscapeShareHelper.ImgShareData -> {
                val callback = if (callbackId != null) LandscapeShareHelper.getCallback(callbackId) else null
                shareHelper.shareCallback = shareCallback(callback)
                shareHelper.shareImage(arrayOf(dataShare.platform), dataShare.imageUrl, dataShare.title, dataShare.description, " ")
            }
        }
    }

    private fun shareCallback(callBackArg: ((Boolean, Int, String, String) -> Unit)?): (Boolean, Int, String, String) -> Unit {
        // Forwards to the caller first, so the caller sees every result, including the dismiss and
        // cancel codes.
        return { isSuccess, code, platform, title ->
            callBackArg?.invoke(isSuccess, code, platform, title)
            // Once the dialog is dismissed to start sharing, a later cancel no longer closes the activity.
            when (code) {
                CommonShareHelper.DIMISS_DIALOG -> {
                    startShare = true
                }
                CommonShareHelper.CANCEL_CODE -> {
                    if (!startShare){
                        finish()
                    }
                }
                else -> {
                    // Any other code closes the activity, even after a dismiss. For example,
                    // dismiss then cancel keeps it open, and a later code such as success closes
                    // it.
                    finish()
                }
            }
        }
    }

    override fun finish() {
        // Landscape is requested before closing. The transition override follows super.finish so
        // it applies to this close: no enter animation, a fade-out exit.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        super.finish()
        overridePendingTransition(0, R.anim.activity_alpha_exit)
    }

}
