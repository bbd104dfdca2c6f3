/*
 * A preparation entry that inflates its layout and builds a click listener reporting each tapped
 * view's tag to itemClickEvents. When the entry is unlocked and has a non-empty preview URL, a
 * click opens that URL full screen: directly on Wi-Fi, after a traffic warning dialog on other
 * networks, and with a toast when there is no network. itemClickEvents must be assigned before a
 * click reaches the listener.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.NetworkStateProvider
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper

class PreparationView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private var originListener: View.OnClickListener? = null
    private var previewUrl: String? = null
    // Starts locked, so clicks open no preview until this becomes false.
    private var locked = true
    lateinit var itemClickEvents: ItemClickEvents

    private inner class ItemClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(view: View) {
            // Runs before the lock and URL checks, so every click is reported even when nothing
            // opens.
            itemClickEvents.normalItemClickEvent(view.tag as String)
            if (!locked && !previewUrl.isNullOrEmpty()) {
                if (NetworkStateProvider.hasNetwork()) {
                    if (!NetworkStateProvider.isWiFiState()) {
                        // The context is cast to FragmentActivity for the dialog; the trailing
                        // lambda performs the same navigation as the Wi-Fi branch.
                        DialogHelper.showNetworkTrafficDialog(
                                context as FragmentActivity,
                                R.string.lesson_network_positive_button,
                                R.string.lesson_download_network_alert_message) { navigatorH5(previewUrl, "part0") }
                    } else {
                        navigatorH5(previewUrl, "part0")
                    }
                } else {
                    ToastHelper.toast(R.string.network_error_no_network)
                }
            }
        }
    }

    init {
        originListener = ItemClickListener(context)
        LayoutInflater.from(context).inflate(R.layout.layout_lesson_prepare_view, this, true)

    }

    // A null url opens nothing; the host context must be a FragmentActivity.
    private fun navigatorH5(url: String?, trackTag: String) {
        url?.let {
            (context as FragmentActivity).navigateToH5FullScreen(it)
        }
    }
}
