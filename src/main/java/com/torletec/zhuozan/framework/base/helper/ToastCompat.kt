package com.torletec.zhuozan.framework.base.helper

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

/**
 * A toast for Android 7.x, where showing a toast whose window token is gone throws
 * BadTokenException: that failure is dropped instead of crashing the app. The platform adds the
 * toast's window later, in its own handler, through the window manager of its view's application
 * context, so on 7.x the view gets a context whose window manager drops it.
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

    private class SafeToastContext(base: Context) : ContextWrapper(base) {
        override fun getApplicationContext(): Context = object : ContextWrapper(baseContext.applicationContext) {
            override fun getSystemService(name: String): Any? = super.getSystemService(name).let {
                if (it is WindowManager) SafeWindowManager(it) else it
            }
        }
    }

    private class SafeWindowManager(private val base: WindowManager) : WindowManager by base {
        override fun addView(view: View, params: ViewGroup.LayoutParams) {
            try {
                base.addView(view, params)
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        fun makeText(context: Context, text: String, duration: Int) = ToastCompat(Toast.makeText(context, text, duration).apply {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                View::class.java.getDeclaredField("mContext").apply { isAccessible = true }.set(view, SafeToastContext(view.context))
            }
        })
    }
}
