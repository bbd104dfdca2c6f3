/*
 * Shows short toasts through two reused Toast instances built from CommonHelper.context when the
 * object is first used, so that context must be set first. On API 24 and 25 the text goes to the
 * ToastCompat instance and is shown at once. On other versions the shared toast gets the new text,
 * is cancelled, and is shown again after 200 ms on the main handler.
 */
package com.torletec.zhuozan.framework.base.helper

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.StringRes
import android.widget.Toast
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

object ToastHelper {
    @SuppressLint("ShowToast")
    private val normalToast = Toast.makeText(CommonHelper.context, "", Toast.LENGTH_SHORT)

    private val customToast = ToastCompat.makeText(CommonHelper.context, "", Toast.LENGTH_SHORT)

    /**
     * True only for API 24 and 25.
     */
    private fun checkAndroidN() = Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1

    /**
     * 自定义Toast
     * @param message String
     */
    fun toast(message: String) {
        if (checkAndroidN()) {
            customToast.setText(message)
            customToast.show()
        } else {
            normalToast.setText(message)
            // Rapid calls reuse the one toast and replace its text instead of queuing new toasts;
            // the show runs on the main looper whatever thread called.
            normalToast.cancel()
            CommonHelper.mainHandler.postDelayed({ normalToast.show() }, 200)
        }
    }

    fun toast(@StringRes messageRes: Int) {
        if (checkAndroidN()) {
            customToast.setText(messageRes)
            customToast.show()
        } else {
            normalToast.setText(messageRes)
            normalToast.cancel()
            CommonHelper.mainHandler.postDelayed({ normalToast.show() }, 200)
        }
    }

    /**
     * A null error shows nothing.
     */
    fun toastRequestError(error: ApiRequestException?) {
        if (null != error) {
            toast(error.errorMessage.toString())
        }
    }
}
