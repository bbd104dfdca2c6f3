package com.torletec.zhuozan.framework.base.helper

import android.content.Context
import android.view.WindowManager
import android.widget.Toast

/**
 * A toast for Android 7.x, where showing a toast whose window token is gone throws
 * BadTokenException: that failure is dropped instead of crashing the app.
 */
class ToastCompat private constructor(private val toast: Toast) {

    fun setText(text: String) = toast.setText(text)

    fun setText(resId: Int) = toast.setText(resId)

    fun show() {
        try {
            toast.show()
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    companion object {
        fun makeText(context: Context, text: String, duration: Int) = ToastCompat(Toast.makeText(context, text, duration))
    }
}
