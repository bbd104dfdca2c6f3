/*
 * Collects a phone number to bind, checks its format locally, then lets the presenter validate it
 * before moving on to the SMS-code screen. The presenter answers through validateSuccess or the
 * error callbacks. Only a RESULT_OK from the verify screen ends this screen with a RESULT_OK of
 * its own, so a caller waiting for the binding sees success only after the code step has passed.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.verifyMobile
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.activity_bind_phone.*

/**
 * 绑定手机号：检查输入的手机号，再到 BindPhoneVerifyActivity 输入短信验证码。
 * BUNDLE_KEY_TYPE 为 true 时由拦截器打开，绑定成功后把 RESULT_OK 交回。
 */
class BindPhoneActivity : BaseActivity(), BindPhoneContract.View {

    private val presenter: BindPhoneContract.Presenter = BindPhonePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        StatusBarHelper.setTranslucent(this, true)
        rootLayout.setPadding(0, getStatusBarHeight(), 0, 0)
        goBackLayout.setOnClickListener { finish() }
        nextStepButton.setOnClickListener {
            val phone = mobileInputView.text.toString()
            // A malformed number never reaches the presenter; only the hint toast is shown.
            if (verifyMobile(phone)) {
                presenter.validatePhone(phone)
            } else {
                ToastHelper.toast(R.string.login_mobile_hint)
            }
        }
    }

    override fun validateSuccess() {
        val intent = Intent(this, BindPhoneVerifyActivity::class.java)
        // Reads the input again, so the verify screen gets whatever the field holds when the
        // presenter answers.
        intent.putExtra("mobile", mobileInputView.text.toString())
        // Forwards the caller's flag unchanged, or false when it is absent, so the verify screen
        // knows how this screen was opened.
        intent.putExtra("BUNDLE_KEY_TYPE", getIntent().getBooleanExtra("BUNDLE_KEY_TYPE", false))
        startActivityForResult(intent, REQUEST_VERIFY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed verify step leaves this screen open, so the user can try another
        // number.
        if (requestCode == REQUEST_VERIFY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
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
        // Lets the presenter drop its work once the screen is gone.
        presenter.onDestroy()
    }

    companion object {
        private const val REQUEST_VERIFY = 1
    }
}
