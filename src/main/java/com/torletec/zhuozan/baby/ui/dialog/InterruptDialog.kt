/*
 * Shows an immersive confirmation dialog whose title, description, button texts and cancel
 * visibility are set through chained setters and then applied to the inflated layout in
 * onViewCreated. A button press clears flag and reports true for confirm or false for cancel
 * through the click callback. Closing it any other way lets onDismiss run dismissCallback instead.
 * The back key is swallowed, and show and dismiss keep isShow in step with the fragment being
 * added so that repeated calls do nothing.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class InterruptDialog :
    DialogFragment(){

    /**
     * Gets true from the confirm button and false from the cancel button; the buttons do not close
     * the dialog themselves, so the receiver has to.
     */
    private var callback:((Boolean)->Unit)? = null

    var dismissCallback:(()->Unit)? = null

    private var isShow:Boolean = false
    private var description : String = ""
    private var cancelText : String = ""
    private var confirmText : String = ""
    private var title : String = ""
    /**
     * Starts true and either button sets it false, so onDismiss runs dismissCallback only when the
     * dialog closed without a button press.
     */
    private var flag : Boolean = true
    private var cancelVisibility : Boolean = true
    private var hideSystemUi : Boolean = true
    private var cancel:Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CommonDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_intercept, container, false)


    /**
     * Every setter value is read here, so setters take effect only if they are called before the
     * view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setCanceledOnTouchOutside(cancel)
        this.view!!.findViewById<AppCompatTextView>(R.id.descriptionView).text =
        description

        this.view!!.findViewById<AppCompatTextView>(R.id.cancelView).visibility = if(cancelVisibility) {
            this.view!!.findViewById<AppCompatTextView>(R.id.cancelView).text =cancelText
            View.VISIBLE
        }else{
            val view : AppCompatTextView = this.view!!.findViewById(R.id.confirmView)
            view.layoutParams.width = DisplayUtils.dpToPx(requireContext(), 230f)
            this.view!!.findViewById<AppCompatTextView>(R.id.confirmView).background = ContextCompat.getDrawable(requireContext(), R.mipmap.btn_lock)
            View.GONE
        }


        this.view!!.findViewById<AppCompatTextView>(R.id.confirmView).text =confirmText

        // An empty title hides the title view rather than leaving a blank row.
        if(TextUtils.isEmpty(title)){
            this.view!!.findViewById<AppCompatTextView>(R.id.titleView).visibility=
            View.GONE
        } else{
            this.view!!.findViewById<AppCompatTextView>(R.id.titleView).text = title
            this.view!!.findViewById<AppCompatTextView>(R.id.titleView).visibility =
            View.VISIBLE
        }

        this.view!!.findViewById<AppCompatTextView>(R.id.confirmView).setOnClickListener {
            flag = false
            callback?.invoke(true)
        }
        this.view!!.findViewById<AppCompatTextView>(R.id.cancelView).setOnClickListener {
            flag = false
            callback?.invoke(false)
        }
        dialog.setOnKeyListener(BackKeyListener.instance)
    }

    /**
     * Returning true for KEYCODE_BACK consumes both its down and up events, so back never cancels
     * the dialog; other keys pass through.
     */
    private class BackKeyListener : DialogInterface.OnKeyListener{
        override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
           return keyCode == KeyEvent.KEYCODE_BACK
        }

        companion object {
            val instance = BackKeyListener()
        }

    }

    override fun onStart() {
        // FLAG_NOT_FOCUSABLE is set before super.onStart shows the window, so the immersive flags
        // hold as it appears; the flag is cleared afterwards so the buttons and keys work again.
        hideSystemUi()
        val dm: DisplayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        val dialogWindow:Window = dialog.window!!
        val lp:WindowManager.LayoutParams = dialogWindow.attributes
        lp.gravity = Gravity.CENTER
        // With CENTER gravity, a negative y moves the window up, here by 32dp from the middle.
        lp.y = DisplayUtils.dpToPx(context!!, -32f)
        dialog.window!!.attributes = lp
        super.onStart()
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * 设置全屏沉浸式
     */
    private fun hideSystemUi() {
        if (hideSystemUi) {
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }


    fun show(manager: FragmentManager) {
        // This guard keeps the fragment from being added twice. The tag check below dismisses the
        // dialog already shown under the same tag.
        if (isAdded || isShow) return
        // Set before the commit runs, because isAdded stays false until the transaction executes.
        isShow = true
        if (manager.findFragmentByTag("InterruptDialog") != null) {
            (manager.findFragmentByTag("InterruptDialog") as? DialogFragment)?.dismissAllowingStateLoss()
        }
        manager.beginTransaction().apply {
            add(this@InterruptDialog, "InterruptDialog")
            commitAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Clearing isShow lets the same instance be shown again.
        isShow = false
        if(flag){
            dismissCallback?.invoke()
        }
    }

    override fun dismiss() {
        isShow = false
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // A dialog that was never added or is already removed is left alone, so dismiss does
        // nothing before show.
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    /**
     * Each setter stores its value and returns this, so calls can be chained ahead of show.
     */
    fun description(description :String): InterruptDialog{
        this.description = description
        return this
    }


    fun title(title : String) : InterruptDialog{
            this.title = title
        return this
    }

    fun setCancelVisibility(cancelVisibility:Boolean): InterruptDialog{
        this.cancelVisibility = cancelVisibility
        return this
    }

    fun setCancelText(cancelText:String):InterruptDialog{
        this.cancelText = cancelText
        return this
    }

    fun setConfirmText(confirmText:String):InterruptDialog{
        this.confirmText =confirmText
        return this
    }

    fun setCanceledOnTouchOutside(cancel:Boolean):InterruptDialog{
        this.cancel = cancel
        return this
    }

    fun hideSystemUi(hideSystemUi:Boolean):InterruptDialog{
        this.hideSystemUi = hideSystemUi
        return this
    }

    fun setClickCallback(callback:((Boolean)->Unit)?): InterruptDialog{
        this.callback = callback
        return this
    }

}
