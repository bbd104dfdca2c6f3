/*
 * Builds an AlertDialog holding an address field, prefilled with the current custom domain, above
 * the list of addresses typed before. OK trims the text and, if anything is left, saves it through
 * EnvPreferenceFactory, which also switches to CUSTOM, then runs the confirm callback; a blank
 * entry or cancel changes nothing.
 */
package com.torletec.zhuozan.framework.base.widget.env

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Asks for a server address and switches the app to it (EnvType.CUSTOM).
 */
class EnvCustomDialogFragment : DialogFragment() {

    /**
     * Held only in memory, so it is set after creating the fragment; when it is null, OK still
     * saves the address.
     */
    private var confirmCallback: (() -> Unit)? = null

    fun setConfirmCallback(callback: () -> Unit) {
        confirmCallback = callback
    }

    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager, "EnvCustomDialogFragment")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val envPreference = EnvPreferenceFactory(context!!)
        val input = EditText(context).apply {
            hint = "http://192.168.1.2:8080/"
            setText(envPreference.getCustomDomain())
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            // Tapping a past address only fills the field; nothing is saved until OK.
            addView(EnvHistoryLayout(context).apply { setupHistory(envPreference.getCustomHistory()) { input.setText(it) } })
        }
        return AlertDialog.Builder(context!!)
                .setTitle(EnvType.CUSTOM.description)
                .setView(layout)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val domain = input.text.toString().trim()
                    if (domain.isNotEmpty()) {
                        envPreference.setCustomDomain(domain)
                        confirmCallback?.invoke()
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }
}
