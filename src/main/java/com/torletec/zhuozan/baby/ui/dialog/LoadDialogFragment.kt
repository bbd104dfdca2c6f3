/*
 * Shows a loading dialog built from dialog_loading inside an AlertDialog, with its message text
 * and cancelability passed as arguments by newInstance. show adds it under a fixed tag after
 * dismissing any earlier dialog found under that tag. isShow, which dismiss and onDismiss reset,
 * stops repeated show calls from adding it twice.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.torletec.zhuozan.baby.R

class LoadDialogFragment : DialogFragment() {

    private var isShow: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())

        val dialogLayout =
            View.inflate(activity, R.layout.dialog_loading, null)

        // Without arguments, the layout's own title stays and cancelability keeps the
        // DialogFragment default.
        arguments?.let { bundle ->
            val text = bundle.getString(BUNDLE_TEXT, "")
            // Blank text keeps the layout's default title.
            if (text.isNotBlank() && dialogLayout != null) {
                dialogLayout.findViewById<AppCompatTextView>(R.id.progressDialogTitle)
                    ?.apply {
                        this.text = text
                    }
            }
            // A missing key reads as false, which makes the dialog not cancelable.
            val cancelable = bundle.getBoolean(BUNDLE_CANCEL_ABLE)
            setCancelable(cancelable)
        }

        builder.setView(dialogLayout)

        return builder.create()
    }

    fun show(manager: FragmentManager) {
        if (isAdded || isShow) return
        isShow = true
        if (manager.findFragmentByTag("LoadDialogFragment") != null) {
            (manager.findFragmentByTag("LoadDialogFragment") as? DialogFragment)?.dismiss()
        }
        manager.beginTransaction().apply {
            add(this@LoadDialogFragment, "LoadDialogFragment")
            commitAllowingStateLoss()
        }
    }

    override fun dismiss() {
        isShow = false
        dismissAllowingStateLoss()
    }

    /**
     * isShow is reset whichever way the dialog closes, so the instance can be shown again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        isShow = false
        super.onDismiss(dialog)
    }

    override fun dismissAllowingStateLoss() {
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val BUNDLE_TEXT = "BUNDLE_TEXT"
        private const val BUNDLE_CANCEL_ABLE = "BUNDLE_CANCEL_ABLE"

        /**
         * The text and cancel setting go into the arguments bundle, which survives fragment
         * recreation, unlike plain fields.
         */
        fun newInstance(
            contentText: String,
            cancelable: Boolean
        ) = LoadDialogFragment().apply {
            arguments = Bundle().apply {
                putString(BUNDLE_TEXT, contentText)
                putBoolean(BUNDLE_CANCEL_ABLE, cancelable)
            }
        }
    }
}
