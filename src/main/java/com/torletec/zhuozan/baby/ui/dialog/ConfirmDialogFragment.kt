/*
 * Confirmation dialog fragment configured with chained setters and then displayed through show().
 * Title, message and button texts are saved to the Bundle and restored in onCreate, so they
 * survive recreation. The click listeners are not saved and are lost when the fragment is
 * recreated. Each button runs its listener before dismissing, and every dismissal goes through the
 * isAdded-guarded state-loss path.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog

class ConfirmDialogFragment : DialogFragment() {
  private var title: String? = null

  private var message: String? = null

  private var confirmText: String = "确认"

  private var cancelText: String = "取消"

  var confirmClickListener: ((dialog: DialogInterface) -> Unit)? = null

  private var cancelClickListener: ((dialog: DialogInterface) -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null) {
      title = savedInstanceState.getString(KEY_TITLE)
      message = savedInstanceState.getString(KEY_MESSAGE)
      // Keeps the current default when the saved key is missing or null.
      confirmText = savedInstanceState.getString(KEY_CONFIRM_TEXT) ?: confirmText
      cancelText = savedInstanceState.getString(KEY_CANCEL_TEXT) ?: cancelText
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putString(KEY_TITLE, title)
    outState.putString(KEY_MESSAGE, message)
    outState.putString(KEY_CONFIRM_TEXT, confirmText)
    outState.putString(KEY_CANCEL_TEXT, cancelText)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // activity!! throws if the fragment is not attached; the framework calls onCreateDialog only
    // after attachment.
    val builder = AlertDialog.Builder(activity!!)
    builder.setTitle(title)
    builder.setMessage(message)

    builder.setPositiveButton(confirmText) { dialog, which ->
      confirmClickListener?.invoke(dialog)
      dialog.dismiss()
    }.setNegativeButton(cancelText) { dialog, which ->
      cancelClickListener?.invoke(dialog)
      dialog.dismiss()
    }

    return builder.create()
  }

  fun setTitle(title: String): ConfirmDialogFragment {
    this.title = title
    return this
  }

  fun setMessage(message: String?): ConfirmDialogFragment {
    this.message = message
    return this
  }

  fun setConfirmText(confirmText: String): ConfirmDialogFragment {
    this.confirmText = confirmText
    return this
  }

  override fun onDetach() {
    super.onDetach()
    // Dismisses on detach; if isAdded is already false by then, the call does nothing.
    dismiss()
  }

  fun show(manager: FragmentManager) {
    val ft = manager.beginTransaction()
    ft.add(this, "ConfirmDialogFragment")
    // Committing while allowing state loss lets show run after onSaveInstanceState without
    // throwing, but the transaction may not be restored.
    ft.commitAllowingStateLoss()
  }

  override fun dismiss() {
    dismissAllowingStateLoss()
  }

  override fun dismissAllowingStateLoss() {
    // The isAdded guard turns repeated or late dismiss calls into no-ops.
    if (isAdded) {
      super.dismissAllowingStateLoss()
    }
  }

  private companion object {
    const val KEY_TITLE = "title"
    const val KEY_MESSAGE = "message"
    const val KEY_CONFIRM_TEXT = "confirmText"
    const val KEY_CANCEL_TEXT = "cancelText"
  }

}
