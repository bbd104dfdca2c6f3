/*
 * Screen that asks the presenter to send an SMS code as soon as it is created. It shows the last
 * digits of the account's phone and forwards the code once the input view reports it complete. A
 * shared CountdownTimer drives the resend view and restarts on each resend. On success the screen
 * finishes and opens ChangePasswordActivity. Error messages are toasted and clear the input.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.content.Intent
import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ui.CountdownTimer
import com.torletec.zhuozan.baby.login.widget.VerifyCodeInputView
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.ui.dialog.LoadDialogFragment
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_my_validate_phone.*

/**
 * 重置密码，验证手机
 */
class ValidatePhoneActivity : BaseActivity(), ValidatePhoneContract.View {
    // Built with this activity as its view, so it exists before onCreate runs. onDestroy passes
    // destruction on to it.
    private var presenter: ValidatePhoneContract.Presenter = ValidatePhonePresenter(this)

    // Lazy, so the dialog is built only when loading is first shown. The same instance is shown
    // and dismissed each time.
    private val loadProgressDialog: LoadDialogFragment by lazy { DialogHelper.loadProgressDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_validate_phone)

        TrackHelper.sendGaScreenView("验证手机号")

        initView()
        requestVerifyCode()
    }

    private fun initView() {
        StatusBarHelper.setTranslucent(this, true)
        // Top padding equal to the status bar height keeps content below the bar that the line
        // above makes translucent.
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)

        goBackLayout.setOnClickListener { finish() }

        subtitleTextView.text = "短信已发送至 ${getMobileLastFourDigits()}"

        verifyCodeInputView.setInputCompleteListener(object : VerifyCodeInputView.InputCompleteListener {
            override fun invalidContent() {}

            override fun inputComplete(verifyCode: String) {
                presenter.verifyCode(verifyCode)
            }
        })

        // Clears the typed digits and restarts the countdown with the same 60 and 1 arguments
        // before asking for a new code.
        resendView.setOnClickListener {
            verifyCodeInputView.reset()
            CountdownTimer.countdown(60.toLong(), 1.toLong())
            requestVerifyCode()
        }

        // The resend view is registered with the timer before the first countdown starts.
        CountdownTimer.addTextView(resendView)
        CountdownTimer.countdown(60.toLong(), 1.toLong())
    }

    private fun requestVerifyCode() {
        presenter.requestVerificationCode()
    }

    // For a phone ending in 5678 this gives "5678". A number shorter than four characters is
    // returned whole.
    private fun getMobileLastFourDigits(): String? {
        return AccountManagerImpl.getAccountUserInfo()?.phone?.takeLast(4)
    }


    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    // Finishes before starting the next screen, so going back from ChangePasswordActivity does not
    // return here.
    override fun verifyCodeSucc(verifyCode: String) {
        finish()
        val intent = Intent(this, ChangePasswordActivity::class.java)
        intent.putExtra("verificationCode", verifyCode)
        startActivity(intent)
    }

    override fun showRequestFailed() {

    }

    override fun showEmpty() {

    }

    override fun showErrorMessageDialog(error: ApiResponseError) {

    }

    override fun showRequestSuccess(message: String) {
        ToastHelper.toast("验证码已发送，请注意查收")
    }

    override fun verifyCodeFail(t: Throwable?) {

    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            loadProgressDialog.show(supportFragmentManager)
        } else {
            loadProgressDialog.dismiss()
        }
    }

    // The reset lets the user type a fresh code after a failed check.
    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
        verifyCodeInputView.reset()
    }

    // Logs the event and re-attaches this activity to the presenter. No login screen is opened
    // here.
    override fun onTokenInvalid() {
        AppLogger.warn("ValidatePhone", "reLogin.")
        presenter.attachView(this)
    }
}
