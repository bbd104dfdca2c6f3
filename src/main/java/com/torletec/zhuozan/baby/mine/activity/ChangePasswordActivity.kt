/*
 * Sets a new password after the phone check. Both fields are read on the commit tap. The presenter
 * validates them and sends the change together with the verification code this screen was opened
 * with. The presenter also drives the loading dialog. Success toasts and closes the screen, and
 * errors are shown as toasts.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_change_password.*

/**
 * 重置密码：手机验证之后设置新密码，extra "verificationCode" 为验证通过的验证码
 */
class ChangePasswordActivity : BaseActivity(), ChangePasswordContract.View {

    private val presenter: ChangePasswordContract.Presenter = ChangePasswordPresenter(this)

    // Created only on the first loading call, then shown and dismissed again for later requests.
    private val loadProgressDialog: LoadDialogFragment by lazy { DialogHelper.loadProgressDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        TrackHelper.sendGaScreenView("设置密码")
        StatusBarHelper.setTranslucent(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        headerCenterTxt.setText(R.string.my_change_password)
        goBackLayout.setOnClickListener { finish() }

        // A missing extra becomes an empty string, which is sent as it is.
        val verificationCode = intent.getStringExtra("verificationCode") ?: ""
        commitButton.setOnClickListener {
            val password = passwordInputView.text.toString()
            val repeatPwd = repeatPasswordInputView.text.toString()
            // Order matters here. A valid pair is sent. Otherwise a mismatch is reported before
            // any other rule, so "abc123" and "abc124" show the different-password toast, while
            // two equal entries the presenter rejects show the illegal-password toast.
            when {
                presenter.isInputValid(password, repeatPwd) -> presenter.changePassword(password, repeatPwd, verificationCode)
                password != repeatPwd -> showDifferentPasswordError()
                else -> showIllegalPasswordError()
            }
        }
    }

    override fun changePasswordSucc() {
        ToastHelper.toast(R.string.my_change_password_ok)
        finish()
    }

    override fun changePasswordFail(error: String) {
    }

    override fun showDifferentPasswordError() {
        ToastHelper.toast(R.string.my_password_different)
    }

    override fun showIllegalPasswordError() {
        ToastHelper.toast(R.string.my_password_illegal)
    }

    // Called by the presenter around the request: true shows the dialog and false hides it.
    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            loadProgressDialog.show(supportFragmentManager)
        } else {
            loadProgressDialog.dismiss()
        }
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
