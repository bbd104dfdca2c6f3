/*
 * Screen where the user enters an SMS code for the phone number passed in the mobile extra. On
 * creation it requests a code and starts the resend countdown. A completed code entry is handed to
 * the presenter to log in. The presenter answers through onLoginSucceed, which finishes with
 * RESULT_OK, or onLoginFailed, which clears the input for another try. Tapping resend clears the
 * input, restarts the countdown and requests a new code.
 */
package com.torletec.zhuozan.baby.login.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ui.CountdownTimer
import com.torletec.zhuozan.baby.business.ui.CountDownTextView
import com.torletec.zhuozan.baby.login.widget.VerifyCodeInputView
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper

open class InputVerifyCodeActivity : BaseActivity(), InputVerifyCodeContract.View {

    /**
     * Created at construction with this activity as its view, so the presenter exists before
     * onCreate runs.
     */
    private var presenter: InputVerifyCodeContract.Presenter = InputVerifyCodePresenter(this)

    var mobile: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_verification_code)
        StatusBarHelper.setTranslucent(this, true)

        val rootView = findViewById<LinearLayout>(R.id.rootLayout)
        // Top padding of the status bar height keeps the content below the bar, which the
        // translucent setting above lets the layout draw under.
        rootView.setPadding(0, getStatusBarHeight(), 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_login_activity))

        val titleView = findViewById<View>(R.id.include)
        titleView.setBackgroundColor(resources.getColor(R.color.transparent))

        // Must be read before setupViews and requestVerifyCode, both of which use mobile.
        mobile = intent.getStringExtra("mobile")

        setupViews()
        requestVerifyCode()
        // The resend view registered here is removed again in onDestroy.
        CountdownTimer.addTextView(findViewById(R.id.resendView))
        CountdownTimer.countdown(60, 1)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun setupViews() {
        findViewById<VerifyCodeInputView>(R.id.verifyCodeInputView).setInputCompleteListener(object : VerifyCodeInputView.InputCompleteListener {
            override fun invalidContent() {}

            override fun inputComplete(verifyCode: String) {
                TrackHelper.sendGaEvent("登录", "验证码登录", "输入验证码")
                presenter.loginWithVerificationCode(mobile, verifyCode)
            }
        })
        findViewById<RelativeLayout>(R.id.goBackLayout).setOnClickListener {
            TrackHelper.sendGaEvent("登录", "验证码登录", "返回按钮")
            finish()
        }
        findViewById<AppCompatTextView>(R.id.gobackTxt).text = ""
        findViewById<CountDownTextView>(R.id.resendView).setOnClickListener {
            // Clears any entered digits before the new countdown and code request start.
            findViewById<VerifyCodeInputView>(R.id.verifyCodeInputView).reset()
            CountdownTimer.countdown(60, 1)
            requestVerifyCode()
        }
        findViewById<AppCompatTextView>(R.id.subtitleTextView).text = "短信已发送至 $mobile"
    }

    private fun requestVerifyCode() {
        presenter.requestVerificationCode(mobile)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        // Unregisters the resend view that onCreate added to CountdownTimer.
        CountdownTimer.removeTextView(findViewById<CountDownTextView>(R.id.resendView))
    }

    /**
     * Error dialogs and token invalidation are ignored on this screen; only plain messages are
     * shown, as toasts.
     */
    override fun showErrorMessageDialog(error: ApiResponseError) {}

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun onTokenInvalid() {}

    override fun onLoginSucceed(type: String) {
        TrackHelper.sendGaEvent("登录", "验证码登录", "登录成功")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Resetting the code input lets the user type a new code, and the next complete entry triggers
     * another login attempt.
     */
    override fun onLoginFailed() {
        TrackHelper.sendGaEvent("登录", "验证码登录", "登录失败")
        findViewById<VerifyCodeInputView>(R.id.verifyCodeInputView).reset()
    }
}
