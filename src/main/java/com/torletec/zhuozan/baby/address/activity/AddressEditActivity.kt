/*
 * Lets the user enter a recipient name, phone and address, then sends them to AddressEditPresenter
 * to create or change a delivery address. The intent picks one of three Mode objects: an
 * AddressItem extra gives Update, otherwise a BUNDLE_KEY_TYPE of 2 gives Pick and anything else
 * gives Add. Saving checks the three fields, disables the button and calls the presenter. The
 * presenter answers through the View callbacks, which re-enable the button when loading ends and,
 * in Pick mode, send a pick request before leaving.
 */
package com.torletec.zhuozan.baby.address.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.address.model.AddressItem
import com.torletec.zhuozan.baby.router.RequestUrlHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_address_edit.*

class AddressEditActivity : BaseActivity(), AddressEditContract.View {

    private val presenter = AddressEditPresenter(this)
    private val loadProgressDialog by lazy { DialogHelper.loadProgressDialog() }
    private var addressId: String? = null
    // Starts as Add until setupData replaces it. setupView runs first, but its listeners read mode
    // only when clicked, after it is set.
    private var mode: Mode = Add()

    // Default course value, and also the case in needImmediatelyPick that opens
    // AdmissionNoticeActivity.
    private var lessonType = "eiCmOZZgtOqVBJvieMqNutcS"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_address_edit)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_green))

        setupView()
        setupData()
    }

    private fun setupData() {
        // A missing LESSON_KEY_TYPE extra falls back to the same default as the field.
        lessonType = intent.getStringExtra("LESSON_KEY_TYPE") ?: "eiCmOZZgtOqVBJvieMqNutcS"

        val address = intent.getParcelableExtra<AddressItem>("addressItem")
        if (address != null) {
            addressId = address.id
            nameFormLayout.content = address.name
            phoneFormLayout.content = address.phone
            addressFormLayout.content = address.address

            mode = Update()
        } else {
            // The default of 1 means a missing extra gives Add.
            mode = if (intent.getIntExtra("BUNDLE_KEY_TYPE", 1) == 2) {
                Pick()
            } else {
                Add()
            }
        }

        mode.change()
    }

    private fun setupView() {
        goBackLayout.setOnClickListener {
            // Only Pick asks for confirmation, and the dialog callback finishes the screen only
            // when it passes true.
            if (mode is Pick) {
                showExitDialog()
            } else {
                finish()
            }
        }

        saveButton.setOnClickListener {
            saveAddress()
        }
    }

    private fun showExitDialog() {
        DialogHelper.showPickBooksExitDialog(this) {
            if (it) finish()
        }
    }

    private fun saveAddress() {
        // Each check toasts its own prompt and stops at the first empty field, so at most one
        // toast is shown.
        if (nameFormLayout.content.checkFieldEmpty("请输入收货人姓名")) return

        if (phoneFormLayout.content.checkFieldEmpty("请输入联系方式")) return

        if (addressFormLayout.content.checkFieldEmpty("请输入收货地址")) return

        // Disabled to block repeat taps while the request runs; setLoadingIndicator(false) is the
        // only place that enables it again.
        saveButton.isEnabled = false

        if (mode is Update) {
            updateAddress()
        } else {
            addAddress()
        }
    }

    private fun addAddress() {
        presenter.add(nameFormLayout.content,
                phoneFormLayout.content,
                addressFormLayout.content)
    }

    private fun updateAddress() {
        // With a null addressId, no request is sent.
        addressId?.let {
            presenter.update(it,
                    nameFormLayout.content,
                    phoneFormLayout.content,
                    addressFormLayout.content)
        }
    }

    // Returns true and toasts msg only when the receiver has length zero, so text of only spaces
    // passes.
    private fun String.checkFieldEmpty(msg: String): Boolean {
        val empty = this.isEmpty()
        if (empty) ToastHelper.toast(msg)
        return empty
    }


    override fun saveSuccess(id: String?) {
        needImmediatelyPick(id)
    }

    override fun updateSuccess() {
        // The update callback carries no id, so the stored addressId is used.
        needImmediatelyPick(addressId)
    }

    // In Add and Update the screen just closes. In Pick, the course and address id go to
    // requestPickAction. Its callback opens AdmissionNoticeActivity for the default course,
    // finishes and posts "refresh_main" for the second listed value, and does nothing for any
    // other value.
    private fun needImmediatelyPick(id: String?) {
        if (mode is Pick) {
            RequestUrlHelper().requestPickAction(mapOf("course" to lessonType, "addressId" to id)) {
                when (lessonType) {
                    "eiCmOZZgtOqVBJvieMqNutcS" -> {
                        startActivity(Intent(this@AddressEditActivity, AdmissionNoticeActivity::class.java))
                    }
                    "k3ablmxsopt1t3qqiua8aitf" -> {
                        finish()
                        DadaEventHelper.post("refresh_main")
                    }
                }
            }
        } else {
            finish()
        }
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            loadProgressDialog.show(supportFragmentManager)
        } else {
            // The button is re-enabled here so a save that ended with an error can be tried again.
            saveButton.isEnabled = true
            loadProgressDialog.dismiss()
        }
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)

    }

    override fun showErrorMessageDialog(error: ApiResponseError) {

    }

    override fun onTokenInvalid() {

    }

    inner class Add : Mode {
        override fun change() {
            headerCenterTxt.text = "新增地址"
            saveButton.text = "保存"
        }
    }

    inner class Update : Mode {
        override fun change() {
            headerCenterTxt.text = "修改地址"
            saveButton.text = "保存"
        }
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    inner class Pick : Mode {
        override fun change() {
            headerCenterTxt.text = "领取教材"
            saveButton.text = "立即领取"
        }
    }


    // Each implementation sets only the header and save-button texts; other methods branch on the
    // mode's type with is-checks.
    interface Mode {
        fun change()
    }
}
