/*
 * A floating button for switching the app's environment: each press runs the bound callback and
 * starts a five-second timer, and releasing or cancelling the touch stops it. If the timer
 * finishes, a bottom sheet of environment types opens with the current one preselected. Picking a
 * preset stores it through the preference factory, while the last entry opens a custom dialog
 * instead. Either path clears the bound account and exits the process half a second later.
 */
package com.torletec.zhuozan.framework.base.widget.env

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.support.v4.app.FragmentActivity
import android.support.v7.appcompat.R
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torletec.zhuozan.framework.base.InitContentProvider
import com.torletec.zhuozan.framework.base.account.AccountManager
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo

class EnvSwitchButton<T : AccountUserInfo> : AppCompatButton {
    private val envPreference by lazy { EnvPreferenceFactory(context) }
    /**
     * The cast throws a ClassCastException at construction if the context is not a
     * FragmentActivity.
     */
    private val activity = context as FragmentActivity

    /**
     * Ordinal of the stored environment, passed to the bottom sheet as the preselected entry.
     */
    private var envOrdinal: Int = 0

    init {
        // In non-debug builds the button is only made invisible; it keeps its layout space and its
        // touch listener, so the hold gesture still works.
        if (!InitContentProvider.isDebug()) {
            setBackgroundColor(Color.TRANSPARENT)
            setTextColor(Color.TRANSPARENT)
        } else {
            setBackgroundColor(Color.RED)
            setTextColor(Color.WHITE)
        }
        gravity = Gravity.CENTER
        with(envPreference.getEnvType()) {
            envOrdinal = this.ordinal
            setText(this.description)
        }
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The callback stays null, and nothing runs, until bindAccountManager is
                        // called.
                        callback?.invoke()
                        timer.start()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        timer.cancel()
                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        timer.cancel()
                        return true
                    }
                }
                // Every other action is consumed as well, so the button never reports ordinary
                // clicks.
                return true
            }
        })
    }

    // Holding the button for five seconds opens the environment selection dialog.
    private val timer by lazy {
        // The tick interval equals the total duration, so onTick does no work and only onFinish
        // matters.
        object : CountDownTimer(5 * 1000L, 5 * 1000L) {
            override fun onFinish() {
                showEnvSelectDialog()
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
    }

    /**
     * Declared with in T so that a manager typed for a supertype of T can also be bound.
     */
    private var accountManager: AccountManager<in T>? = null
    private var callback: (() -> Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle)
        : super(context, attrs, defStyleAttr)

    fun attachToWindow() {
        (activity.window.findViewById(android.R.id.content) as FrameLayout)
            .addView(
                this, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.END or Gravity.BOTTOM
                })
    }

    fun bindAccountManager(accountManager: AccountManager<in T>, callback: () -> Unit) {
        this.accountManager = accountManager
        this.callback = callback
    }

    private fun showEnvSelectDialog() {
        EnvBottomSheetDialog(context, envOrdinal).apply {
            onConditionSelected { position ->
                if (position == EnvType.values().size - 1) {
                    EnvCustomDialogFragment().apply {
                        // On this path the account is cleared only if the custom dialog is
                        // confirmed.
                        setConfirmCallback {
                            clearAccountInfo()
                        }
                    }.show(activity)
                } else {
                    envPreference.setEnvType(EnvType.values()[position])
                    clearAccountInfo()
                }
                dismiss()
            }
        }.show()
    }

    // Clears the stored account and exits the process shortly afterwards.
    private fun clearAccountInfo() {
        accountManager?.clearAccountInfo()
        // The exit is posted to the main handler with a 500 ms delay, so it runs after the current
        // main-thread work, such as the dialog dismissal, has finished.
        CommonHelper.mainHandler.postDelayed({ java.lang.System.exit(0) }, 500)
    }
}
